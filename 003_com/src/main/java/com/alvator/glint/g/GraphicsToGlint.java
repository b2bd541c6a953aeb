/*
 * Adapts java.awt.Graphics calls into IGlint drawing commands, multiplying every drawing
 * coordinate and size by 20 before passing it on. Colours, pens and fonts are defined on the
 * IGlint lazily. setColor and setFont only clear the current id, and getPenId, getFillId and
 * getFontId define or look up an id the next time a draw call needs one. Ids are cached per Color,
 * Font and Image, so equal values are defined once per instance. Clips pushed onto the IGlint are
 * counted in m_ClipDepth so that setClip and dispose pop exactly those pushes, while m_Clip keeps
 * the clip in unscaled Graphics units for getClip.
 */
package com.alvator.glint.g;

import com.alvator.glint.IGlint;
import com.alvator.glint.Pen;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

public class GraphicsToGlint extends Graphics
{
    /**
     * The clip starts as the very Rectangle passed as bounds; clipRect later replaces it with a
     * new intersection rather than changing that object.
     */
    public GraphicsToGlint(IGlint g, Rectangle bounds)
    {
        m_Glint = g;
        m_Bounds = bounds;
        m_Clip = bounds;
    }

    /**
     * Clips pushed through this instance are removed from the IGlint.
     */
    public void dispose()
    {
        // Pops one clip per push counted in m_ClipDepth, so clips pushed before this instance
        // existed stay on the IGlint; resetting the count makes a second call pop nothing.
        for (int i = 0; i < m_ClipDepth; i++) {
            m_Glint.popClip();
        }
        m_ClipDepth = 0;
    }

    @Override
    public void setPaintMode()
    {
    }

    @Override
    public void translate(int x, int y)
    {
        // Every coordinate passed on to the IGlint is the Graphics value times 20, e.g. (3, 5)
        // becomes (60, 100). This adds the arguments to the previous origin.
        m_OriginX += x * 20;
        m_OriginY += y * 20;
        // The IGlint receives the accumulated origin, not the delta: translate(1, 1) twice sends
        // (20, 20) and then (40, 40).
        m_Glint.setOrigin(m_OriginX, m_OriginY);
    }

    @Override
    public void clearRect(int x, int y, int width, int height)
    {
    }

    @Override
    public void clipRect(int x, int y, int width, int height)
    {
        // Each call pushes one more clip on the IGlint and counts it for later popping, e.g.
        // clipRect(2, 3, 4, 5) pushes (40, 60, 80, 100).
        m_Glint.pushClip(x * 20, y * 20, width * 20, height * 20);
        m_ClipDepth++;

        // m_Clip stays in Graphics units and narrows to the intersection; disjoint rectangles
        // leave a rectangle whose isEmpty is true.
        m_Clip = m_Clip.intersection(new Rectangle(x, y, width, height));
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        m_Glint.drawLine(getPenId(),
                         x1 * 20, y1 * 20,
                         x2 * 20, y2 * 20);
    }

    @Override
    public void drawOval(int x, int y, int width, int height)
    {
        // Outline only: the current colour's pen is paired with fill id 0.
        m_Glint.drawEllipse(getPenId(), NULL_FILL,
                            x * 20, y * 20,
                            width * 20, height * 20);
    }

    @Override
    public void fillOval(int x, int y, int width, int height)
    {
        // Fill only: pen id 0 is paired with the current colour's fill id, the same pairing used
        // by fillRect, fillRoundRect and fillPolygon.
        m_Glint.drawEllipse(NULL_PEN, getFillId(),
                            x * 20, y * 20,
                            width * 20, height * 20);
    }

    @Override
    public void fillRect(int x, int y, int width, int height)
    {
        m_Glint.drawRect(NULL_PEN, getFillId(),
                         x * 20, y * 20,
                         width * 20, height * 20);
    }

    @Override
    public void setClip(int x, int y, int width, int height)
    {
        // Unlike clipRect this replaces rather than intersects: every clip this instance pushed is
        // popped first, leaving exactly one pushed clip.
        for (int i = 0; i < m_ClipDepth; i++) {
            m_Glint.popClip();
        }

        m_Glint.pushClip(x * 20, y * 20, width * 20, height * 20);
        m_ClipDepth = 1;

        m_Clip = new Rectangle(x, y, width, height);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        // Arc diameters are scaled by 20 like the other sizes.
        m_Glint.drawRoundRect(getPenId(), NULL_FILL,
                              x * 20, y * 20,
                              width * 20, height * 20,
                              arcWidth * 20, arcHeight * 20);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        m_Glint.drawRoundRect(NULL_PEN, getFillId(),
                              x * 20, y * 20,
                              width * 20, height * 20,
                              arcWidth * 20, arcHeight * 20);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        // Only the first nPoints points are taken; a Polygon's arrays may be longer.
        int[] xs = new int[nPoints];
        int[] ys = new int[nPoints];

        for (int i = 0; i < nPoints; i++) {
            xs[i] = xPoints[i] * 20;
            ys[i] = yPoints[i] * 20;
        }

        m_Glint.drawPolygon(getPenId(), NULL_FILL, xs, ys);
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
    {
        // Same copy-and-scale as drawPolygon; nPoints 0 passes empty arrays, and nPoints larger
        // than either array throws ArrayIndexOutOfBoundsException.
        int[] xs = new int[nPoints];
        int[] ys = new int[nPoints];

        for (int i = 0; i < nPoints; i++) {
            xs[i] = xPoints[i] * 20;
            ys[i] = yPoints[i] * 20;
        }

        m_Glint.drawPolyline(getPenId(), xs, ys);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        int[] xs = new int[nPoints];
        int[] ys = new int[nPoints];

        for (int i = 0; i < nPoints; i++) {
            xs[i] = xPoints[i] * 20;
            ys[i] = yPoints[i] * 20;
        }

        m_Glint.drawPolygon(NULL_PEN, getFillId(), xs, ys);
    }

    public Color getColor()
    {
        return m_Color;
    }

    @Override
    public void setColor(Color c)
    {
        m_Color = c;
        // Both cached ids are dropped so the next stroke or fill resolves the new colour through
        // m_PenMap or m_ColorMap.
        m_PenId = null;
        m_ColorId = null;
    }

    @Override
    public void setXORMode(Color c1)
    {
    }

    public Font getFont()
    {
        return m_Font;
    }

    @Override
    public void setFont(Font font)
    {
        m_Font = font;
        // Dropped so the next drawString resolves the new font through m_FontMap.
        m_FontId = null;
    }

    @Override
    public Graphics create()
    {
        // Shares the IGlint and bounds, takes this instance's colour, font, clip and origin, but
        // starts with empty caches. Ids defined through this copy are therefore not reused by this instance.
        GraphicsToGlint copy = new GraphicsToGlint(m_Glint, m_Bounds);
        copy.m_Color = m_Color;
        copy.m_Font = m_Font;
        copy.m_Clip = new Rectangle(m_Clip);
        copy.m_OriginX = m_OriginX;
        copy.m_OriginY = m_OriginY;
        return copy;
    }

    public Rectangle getClipBounds()
    {
        return m_Clip;
    }

    @Override
    public Shape getClip()
    {
        return m_Clip;
    }

    @Override
    public void setClip(Shape clip)
    {
        // Only the bounding rectangle is used, so an elliptical clip becomes its enclosing
        // rectangle.
        Rectangle rc = clip.getBounds();

        setClip(rc.x, rc.y, rc.width, rc.height);
    }

    @Override
    public void drawString(String str, int x, int y)
    {
        // Text is coloured through the fill colour id, not a pen, and placed at the scaled point
        // given to drawString, which Graphics treats as the baseline.
        m_Glint.drawText(getFontId(), getFillId(), x * 20, y * 20, 1, str);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y)
    {
    }

    @Override
    @Deprecated
    public FontMetrics getFontMetrics(Font f)
    {
        // Metrics come from the default AWT toolkit rather than from the IGlint, so they are in
        // unscaled units.
        return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
    {
        // Destination corners are scaled by 20, but the source rectangle stays in image pixels:
        // dx1=10, dx2=30, sx1=5, sx2=15 give destination x 200 and width 400, with source x 5 and
        // width 10. The observer is not consulted, and true is returned in every case.
        m_Glint.drawScaledSubImage(getImageId(img),
                                   dx1 * 20, dy1 * 20,
                                   (dx2 - dx1) * 20, (dy2 - dy1) * 20,
                                   sx1, sy1, sx2 - sx1, sy2 - sy1);

        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
    {
        m_Glint.drawScaledImage(getImageId(img), x * 20, y * 20, width * 20, height * 20);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        m_Glint.drawImage(getImageId(img), x * 20, y * 20);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
    {
        m_Glint.drawScaledSubImage(getImageId(img),
                                   dx1 * 20, dy1 * 20,
                                   (dx2 - dx1) * 20, (dy2 - dy1) * 20,
                                   sx1, sy1, sx2 - sx1, sy2 - sy1);

        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
    {
        m_Glint.drawScaledImage(getImageId(img), x * 20, y * 20, width * 20, height * 20);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
    {
        m_Glint.drawImage(getImageId(img), x * 20, y * 20);
        return true;
    }

    private IGlint.ImageId getImageId(Image img)
    {
        IGlint.ImageId id = m_ImageMap.get(img);

        if (id == null) {
            // Keys are numbered by map size, so the first distinct image gets "Img0" and the next
            // "Img1"; an image already in the map is not defined again.
            String key = "Img" + m_ImageMap.size();
            id = m_Glint.defineImage(com.alvator.glint.Image.getInstance(img, key));

            m_ImageMap.put(img, id);
        }

        return id;
    }

    private IGlint.FontId getFontId()
    {
        // Two-level cache: m_FontId holds the id of the current font until setFont clears it, and
        // m_FontMap keeps ids for every font seen, compared by Font.equals, so switching back to
        // an earlier font reuses its id.
        if (m_FontId == null) {
            m_FontId = m_FontMap.get(m_Font);

            if (m_FontId == null) {
                m_FontId = m_Glint.defineFont(new com.alvator.glint.Font.AWTFont(m_Font));
                m_FontMap.put(m_Font, m_FontId);
            }
        }

        return m_FontId;
    }

    private IGlint.ColorId getFillId()
    {
        // Same two-level cache as getFontId, keyed by Color.equals, so two equal Color objects
        // share one fill id.
        if (m_ColorId == null) {
            m_ColorId = m_ColorMap.get(m_Color);

            if (m_ColorId == null) {
                m_ColorId = m_Glint.defineColor(com.alvator.glint.Color.newInstance(m_Color));
                m_ColorMap.put(m_Color, m_ColorId);
            }
        }

        return m_ColorId;
    }

    private IGlint.PenId getPenId()
    {
        if (m_PenId == null) {
            m_PenId = m_PenMap.get(m_Color);

            if (m_PenId == null) {
                // Pens are defined with width 1 in the current colour; they are cached separately
                // from fill colours because the IGlint hands out separate pen and colour ids.
                com.alvator.glint.Color color = com.alvator.glint.Color.newInstance(m_Color);

                m_PenId = m_Glint.definePen(Pen.newInstance(color, 1));
                m_PenMap.put(m_Color, m_PenId);
            }
        }

        return m_PenId;
    }

    private final IGlint m_Glint;
    private final Rectangle m_Bounds;

    private Color m_Color = Color.black;
    private Font m_Font = new Font(null);
    private Rectangle m_Clip;
    private IGlint.PenId m_PenId;
    private IGlint.ColorId m_ColorId;
    private IGlint.FontId m_FontId;
    /**
     * Number of clips this instance has pushed on the IGlint and not yet popped.
     */
    private int m_ClipDepth;
    /**
     * Origin already multiplied by 20, exactly as last sent to setOrigin.
     */
    private int m_OriginX;
    private int m_OriginY;

    private final Map<Color, IGlint.PenId> m_PenMap = new HashMap<Color, IGlint.PenId>();
    private final Map<Color, IGlint.ColorId> m_ColorMap = new HashMap<Color, IGlint.ColorId>();
    private final Map<Font, IGlint.FontId> m_FontMap = new HashMap<Font, IGlint.FontId>();
    private final Map<Image, IGlint.ImageId> m_ImageMap = new HashMap<Image, IGlint.ImageId>();

    /**
     * Id 0 is passed as the pen of fill calls and as the fill of outline calls; Glint2DContext
     * keeps Pen.NONE and Color.NONE at index 0.
     */
    private static final IGlint.PenId NULL_PEN = new IGlint.PenId((short)0);
    private static final IGlint.ColorId NULL_FILL = new IGlint.ColorId((short)0);
}
