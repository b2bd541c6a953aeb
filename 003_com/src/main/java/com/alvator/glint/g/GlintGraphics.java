/*
 * Implements IGlint by drawing straight onto an AWT Graphics, turning the caller's positions and
 * sizes into pixels by dividing by 20, with truncation, so 250 becomes 12. Resources the caller
 * defines live in a GlintContext whose ids the draw calls pass back, and a fill or border id of 0
 * means none. Rectangles, round shapes, polygons, images and text add their pixel shape, shifted
 * by the running origin offset, to the context's open link, so the URLMap holds untranslated
 * coordinates. Origin moves and clips change g directly; the offset is kept here and saved clips
 * in the context, so each popClip pairs with a pushClip.
 */
package com.alvator.glint.g;

import com.alvator.glint.Color;
import com.alvator.glint.Drawing;
import com.alvator.glint.Font;
import com.alvator.glint.GraphicsCodes;
import com.alvator.glint.IGlint;
import com.alvator.glint.Image;
import com.alvator.glint.Pen;
import com.alvator.rtf.RtfGraphicsWalker;
import com.alvator.rtf.RtfReader;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class GlintGraphics implements IGlint,GraphicsCodes
{
	// IGlint Public API
	
	public GlintGraphics(Graphics g)
	{
		this.g = g;
		cxt    = new GlintContext(g);
	}
	
	public void	init(int width, int height, int orientation)
	{
		// Only stored and returned by the getters; no drawing call reads them.
		m_Width		 = width;
		m_Height	 = height;
		m_Orientation= orientation;
	}
	
	public int	getWidth()
	{
		return m_Width;
	}
	
	public int	getHeight()
	{
		return m_Height;
	}
	
	public int	getOrientation()
	{
		return m_Orientation;
	}
	
	// NON IGlint API
	
	public URLMap getURLMap()
	{
		return cxt.getURLMap();
	}
	
	// Define API
	
	public FontId    defineFont(Font f) { return cxt.addFont(f); }
	public ColorId   defineColor(Color c) { return cxt.addColor(c); }
	public ImageId   defineImage(Image im) { return cxt.addImage(im); }
	public PenId     definePen(Pen p) { return cxt.addPen(p); }
	public StringId  defineString() { return cxt.addString(); }
	public void      setString(StringId id, String s) { cxt.setString(id, s); }
	
	public Font  getFont(FontId id) { return cxt.getFont(id); }
	public Color getColor(ColorId id) { return cxt.getColor(id); }
	public Image getImage(ImageId id) { return cxt.getImage(id); }
	public Pen getPen(PenId id) { return cxt.getPen(id); }
	public String getString(StringId id) { return cxt.getString(id); }
	
	// Graphic API
	
	public void drawLine(PenId pen, int x1, int y1, int x2, int y2)
	{
		// The pen goes to Drawing as an object; this call sets no colour through cxt and adds no
		// link shape.
		Drawing.drawLine(g, cxt.getPen(pen), x1/20, y1/20, x2/20, y2/20);
	}

	public void drawPolyline(PenId pen, int[] xs, int[] ys)
	{
		// Scaled copies leave the caller's arrays untouched; ys must be at least as long as xs.
		int[] xsp = new int[xs.length];
		int[] ysp = new int[xs.length];
		
		for(int i=0; i<xs.length; ++i)
		{
			xsp[i] = xs[i]/20;
			ysp[i] = ys[i]/20;
		}
		
		Drawing.drawPolyline(g, cxt.getPen(pen), xsp, ysp);
	}
	
    public void drawRect(PenId borderId, ColorId fillId, 
    				int x, int y, int w, int h)
    {
    	int px = x/20;
    	int py = y/20;
    	int pw = w/20;
    	int ph = h/20;
    	
        // Fill comes first so the border drawn after it stays on top.
        if (fillId.id!=0)
        {
            cxt.setColor(fillId.id);
            g.fillRect(px, py, pw, ph);
        }
        if (borderId.id!=0)
        {
            Pen p = cxt.getPen(borderId);
            cxt.setColor(p.getColor().getAWTColor());

        	// Border thickness in pixels; a pen under 20 units gives 0 and draws no border. Lines
        	// are offset by half the width so they straddle each edge: a 60-unit pen gives 3
        	// lines, at px-1, px and px+1 on the left.
        	int pwidth     = p.getWidth()/20;
        	int pwidthhalf = pwidth/2;
        	// Last pixel column and row inside the rectangle, since fillRect(px,py,pw,ph) covers
        	// px to px+pw-1.
        	int r = (px+pw)-1;
        	int b = (py+ph)-1;
            for (int i=0; i<pwidth; ++i)
            {
            	// Vertical edges run from half a pen above the top to half a pen below the bottom,
            	// so they cover the corners; horizontal edges span only px to r.
            	g.drawLine(px-pwidthhalf+i, py-pwidthhalf, px-pwidthhalf+i, b+pwidthhalf);
            	g.drawLine(px, py-pwidthhalf+i, r, py-pwidthhalf+i);
            	
            	g.drawLine(r-pwidthhalf+i, py-pwidthhalf, r-pwidthhalf+i, b+pwidthhalf);
            	g.drawLine(px, b-pwidthhalf+i, r, b-pwidthhalf+i);
            }
        }
        
        // The link area is the rectangle itself, without the outer half of the border.
        Shape shape = new Rectangle2D.Float(px,py,pw,ph);
        addURLShape(cxt, shape);
    }
    
    public void drawCellRect(PenId borderId, ColorId fillId, int x, int y, int w, int h, int sides)
    {
    	int px = x/20;
    	int py = y/20;
    	int pw = w/20;
    	int ph = h/20;
    	int r = (px+pw)-1;
    	int b = (py+ph)-1;
    	
        if (fillId.id!=0)
        {
            cxt.setColor(fillId.id);
            g.fillRect(px, py, pw, ph);
        }
        if (borderId.id!=0)
        {
            Pen p = cxt.getPen(borderId);
            cxt.setColor(p.getColor().getAWTColor());

        	int pwidth     = p.getWidth()/20;
        	int pwidthhalf = pwidth/2;
        	// sides bits: 1 left, 2 top, 4 right, 8 bottom
            if ((sides&1)!=0)
            {
	            // Unlike drawRect, vertical sides here run only from py to b and horizontal ones
	            // from px to r, so where two sides meet the corner pixels outside the rectangle
	            // stay undrawn.
	            for (int i=0; i<pwidth; ++i)
	            {
	            	g.drawLine(px-pwidthhalf+i, py, px-pwidthhalf+i, b);
	            }
            }
            if ((sides&2)!=0)
            {
	            for (int i=0; i<pwidth; ++i)
	            {
	            	g.drawLine(px, py-pwidthhalf+i, r, py-pwidthhalf+i);
	            }
            }
            if ((sides&4)!=0)
            {
	            for (int i=0; i<pwidth; ++i)
	            {
	            	g.drawLine(r-pwidthhalf+i, py, r-pwidthhalf+i, b);
	            }
            }
            if ((sides&8)!=0)
            {
	            for (int i=0; i<pwidth; ++i)
	            {
	            	g.drawLine(px, b-pwidthhalf+i, r, b-pwidthhalf+i);
	            }
            }
        }
        
        Shape shape = new Rectangle2D.Float(px,py,pw,ph);
        addURLShape(cxt, shape);
    }
    
    /**
     * rx and ry are corner radii, so the AWT arcs are twice as wide.
     */
    public void drawRoundRect(PenId borderId, ColorId fillId,
    				int x, int y, int w, int h, int rx, int ry)
    {
    	// Evaluated as (2*rx)/20, so rx 100 gives an arc 10 pixels wide and rx 15 still gives 1.
    	drawRound(borderId, fillId, x/20, y/20, w/20, h/20, 2*rx/20, 2*ry/20);
    }
    
    /**
     * Only a cell with all four sides is rounded; with fewer sides it is drawn as drawCellRect does.
     */
    public void drawRoundCellRect(PenId borderId, ColorId fillId,
			int x, int y, int w, int h, int rx, int ry, int sides)
	{
    	// 0x000F is all four side bits 1, 2, 4 and 8 of drawCellRect.
    	if (sides != 0x000F) drawCellRect(borderId, fillId, x, y, w, h, sides);
    	else                 drawRoundRect(borderId, fillId, x, y, w, h, rx, ry);
	}
    
    public void drawEllipse(PenId borderId, ColorId fillId, 
    				int x, int y, int w, int h)
    {
        // A rounded rectangle whose arcs are as wide and high as itself is an ellipse.
        drawRound(borderId, fillId, x/20, y/20, w/20, h/20, w/20, h/20);
    }
    
    public void drawPolygon(PenId borderId, ColorId fillId, int[] xs, int[] ys)
    {
        Polygon poly = new Polygon();
        // Points are truncated to pixels as they are added, and the same Polygon serves as fill,
        // outline source and link area.
        for(int i=0; i<xs.length; ++i) poly.addPoint(xs[i]/20, ys[i]/20);
        if (fillId.id!=0)
        {
            cxt.setColor(fillId.id);
            g.fillPolygon(poly);
        }
        if (borderId.id!=0)
        {
            // The outline closes on the first point. The pen's colour goes through cxt too, so its
            // remembered colour stays that of g after Drawing sets it.
            int[] xsp = Arrays.copyOf(poly.xpoints, poly.npoints+1);
            int[] ysp = Arrays.copyOf(poly.ypoints, poly.npoints+1);
            xsp[poly.npoints] = xsp[0];
            ysp[poly.npoints] = ysp[0];
            Pen p = cxt.getPen(borderId);
            cxt.setColor(p.getColor().getAWTColor());
            Drawing.drawPolyline(g, p, xsp, ysp);
        }
        addURLShape(cxt, poly);
    }
    
    public void drawImage(ImageId imid, int x, int y)
    {
    	int px = x / 20;
    	int py = y / 20;
    	
    	Image im = cxt.getImage(imid);
        // Drawn at the image's own size; the null observer means no callback for an image still
        // loading.
        g.drawImage(im.asAWTImage(), px, py, null);
        if (cxt.hasURL())
        {
        	// The link area takes the image's width and height as pixels, unscaled.
        	Shape s = new java.awt.Rectangle(px,py,im.getWidth(),im.getHeight());
        	addURLShape(cxt, s);
        }
    }

    public void drawScaledImage(ImageId imid, int x, int y, int w, int h)
    {
    	int px = x/20;
    	int py = y/20;
    	int pw = w/20;
    	int ph = h/20;

    	Image im = cxt.getImage(imid);
        // Destination corners px+pw and py+ph are exclusive ends, and the whole source image is
        // stretched into them.
        g.drawImage(im.asAWTImage(), px, py, px+pw, py+ph, 0,0, im.getWidth(),im.getHeight(), null);
        if (cxt.hasURL())
        {
        	Shape s = new java.awt.Rectangle(px,py,pw,ph);
        	addURLShape(cxt, s);
        }
    }

    public void drawSubImage(ImageId imid, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight)
    {
    	int px = x/20;
    	int py = y/20;
    	
    	Image im = cxt.getImage(imid);
        // Source coordinates are image pixels and are not divided by 20; the part is copied
        // unscaled, so the destination is srcWidth by srcHeight pixels.
        g.drawImage(im.asAWTImage(), px, py, px+srcWidth, py+srcHeight, 
        		srcX,srcY, srcX+srcWidth, srcY+srcHeight, null);
        if (cxt.hasURL())
        {
        	Shape s = new java.awt.Rectangle(px,py,srcWidth,srcHeight);
        	addURLShape(cxt, s);
        }
    }

    public void drawScaledSubImage(ImageId imid, int dstX, int dstY, int dstW, int dstH,
									int srcX, int srcY, int srcW, int srcH)
    {
    	int x = dstX/20;
    	int y = dstY/20;
    	int w = dstW/20;
    	int h = dstH/20;

    	Image im = cxt.getImage(imid);
        // Only the destination is converted from units; srcX, srcY, srcW and srcH are image
        // pixels.
        g.drawImage(im.asAWTImage(), x, y, x+w, y+h, 
        		srcX,srcY, srcX+srcW, srcY+srcH, null);
        if (cxt.hasURL())
        {
        	Shape s = new java.awt.Rectangle(x,y,w,h);
        	addURLShape(cxt, s);
        }
    }

	// Graphic Context API

	public void offsetOrigin(int x, int y)
	{
		int px = x/20;
		int py = y/20;
		// Relative move: g is translated by the pixel amount and the total is kept for setOrigin,
		// the origin getters and link shapes.
		g.translate(px, py);
		m_OffsetX += px;
		m_OffsetY += py;
	}

	public void setOrigin(int x, int y)
	{
		int px = x/20;
		int py = y/20;
		// g's origin sits at the running offset, so undoing it and applying the new one in one
		// translate makes the move absolute: with offset 5, setOrigin(200, 200) gives px 10 and a
		// translate by 5.
		g.translate(-m_OffsetX + px, -m_OffsetY + py);
		m_OffsetX = px;
		m_OffsetY = py;
	}

	public int getOriginX()
	{
		// Converted back by multiplying, so the remainder lost in division stays lost: after
		// setOrigin(250, 0) this returns 240.
		return m_OffsetX*20;
	}
	
	public int getOriginY()
	{
		return m_OffsetY*20;
	}
	
	public void setURL(String url, String description)
	{
		cxt.setURL(url, description);
	}

	public void resetURL()
	{
		cxt.resetURL();
	}
	
	public void	pushClip(int x, int y, int width, int height)
	{
		int px = x/20;
		int py = y/20;
		int pw = width/20;
		int ph = height/20;
		// getClipBounds is null when g has no clip, and popClip then passes null to setClip, which
		// removes clipping again; clipRect intersects, so nested clips can only shrink.
		cxt.pushClip(g.getClipBounds());
		g.clipRect(px, py, pw, ph);
	}
	
	public void	pushClip(int x, int y, int width, int height, int rx, int ry, int sides)
	{
		// The rounding and side arguments are ignored, so the clip is the plain rectangle.
		pushClip(x, y, width, height);
	}
	
	public void	popClip()
	{
		java.awt.Rectangle rc = cxt.popClip();
		// The saved rectangle is in the coordinates in force at push time and setClip reads it in
		// those in force now, so it lands in the same place only if the origin has not moved since
		// the push.
		g.setClip(rc);
	}
	
	// Text API

	public void drawText(FontId font, ColorId rgb, int x, int y, int align, String txt)
	{
		int px = x / 20;
		int py = y / 20;
		
		// Font and colour are set on g before measuring, so fm measures txt in the requested font.
		cxt.setFont(font);
		cxt.setColor(rgb.id);

		FontMetrics fm = g.getFontMetrics(); // use current font
		int width = fm.stringWidth(txt);

		// Align 2 puts the right end of the text at x, 3 centres it on x, and any other value
		// starts it at x; a width of 40 with align 3 moves px left by 20.
		if      (align==2) px -= width;
		else if (align==3) px -= width/2;
		
		g.drawString(txt, px, py);

		if (cxt.isFontUnderlined())
		{
			// The underline lies 2 pixels below the baseline, in the text colour set above.
			g.drawLine(px, py+2, px+width, py+2);
		}
		if (cxt.hasURL())
		{
			int height = fm.getHeight();
			// py is the baseline, so the link box spans one line height above it and leaves out
			// the descent.
			Shape s = new java.awt.Rectangle(px,py-height,width,height);
			addURLShape(cxt, s);
		}
	}

    /**
     * Words are drawn one by one, the room left in width shared among the spaces between them; text
     * wider than width is drawn as it is.
     */
    public void drawJustifiedText(FontId font, ColorId rgb, int x, int y, int width, String txt)
    {
    	cxt.setFont(font);
    	FontMetrics fm = g.getFontMetrics();
    	// Limit -1 keeps empty words, so doubled or trailing spaces keep their gaps.
    	String[] words = txt.split(" ", -1);
    	int gaps  = words.length-1;
    	// Spare pixels beyond the natural width of the whole string, spaces included.
    	int extra = Math.max(0, width/20 - fm.stringWidth(txt));
    	int dx = 0;
    	for (int i=0; i<words.length; ++i)
    	{
    		// dx is in pixels and goes back to units by *20; align 1 is neither 2 nor 3, so each
    		// word is left aligned.
    		drawText(font, rgb, x + dx*20, y, 1, words[i]);
    		dx += fm.stringWidth(words[i] + " ");
    		// Integer shares of extra that sum to it exactly: 10 over 3 gaps gives 3, 3 and 4; the
    		// share added after the last word is unused.
    		if (gaps > 0) dx += extra*(i+1)/gaps - extra*i/gaps;
    	}
    }

    /**
     * Turned about (x, y) as GlintGraphics2D turns it (the angle negated); the Graphics must be a
     * Graphics2D, as a Swing component's is. The link area stays unturned.
     */
    public void drawRotatedText(FontId font, ColorId rgb, int x, int y, int align, int degreesClockwise, String txt)
    {
        // The turn is about the anchor point in pixels and is undone after drawing with the
        // opposite angle about the same point, so later calls draw unturned.
        double theta = -degreesClockwise * Math.PI / 180.0;
        ((Graphics2D)g).rotate(theta, x/20, y/20);
        drawText(font, rgb, x, y, align, txt);
        ((Graphics2D)g).rotate(-theta, x/20, y/20);
    }

    public void drawRotatedJustifiedText(FontId font, ColorId rgb, int x, int y, int width, int degreesClockwise, String txt)
    {
        double theta = -degreesClockwise * Math.PI / 180.0;
        ((Graphics2D)g).rotate(theta, x/20, y/20);
        drawJustifiedText(font, rgb, x, y, width, txt);
        ((Graphics2D)g).rotate(-theta, x/20, y/20);
    }

    /**
     * Drawn by the RTF walker in pixels, as GlintGraphics2D draws it; errors are logged.
     */
    public void drawRTF(int x, int y, int width, int height, String txt)
    {
        try
        {
            // ISO-8859-1 maps each char below 256 to one byte, so the RTF string reaches the
            // reader byte for byte.
            RtfReader reader = new RtfReader(new ByteArrayInputStream(txt.getBytes(StandardCharsets.ISO_8859_1)));
            Rectangle rc = new Rectangle(x/20, y/20, width/20, height/20);
            reader.getTreeRoot().walk(new RtfGraphicsWalker(rc, (Graphics2D)g));
        }
        catch (Exception ex)
        {
            m_Log.error("Error in drawRTF(): " + ex, ex);
        }
    }
    
    public void flush()
	{
		// Does nothing
	}

    ///////////////////////////////////////////////////////////////
    
    /**
     * Fills and outlines a rounded rectangle in pixels. The border is pen-width outlines centred on
     * the edge, as drawRect draws it, each arc shrunk with its outline.
     */
    private void drawRound(PenId borderId, ColorId fillId, int px, int py, int pw, int ph, int aw, int ah)
    {
        // aw and ah are full arc sizes in pixels.
        if (fillId.id!=0)
        {
            cxt.setColor(fillId.id);
            g.fillRoundRect(px, py, pw, ph, aw, ah);
        }
        if (borderId.id!=0)
        {
            Pen p = cxt.getPen(borderId);
            cxt.setColor(p.getColor().getAWTColor());
            int pwidth = p.getWidth()/20;
            for (int i=0; i<pwidth; ++i)
            {
                // d runs upward from -pwidth/2, so the outlines go from half a pen outside the
                // edge inward, each shrinking width, height and arcs by 2*d; a 60-unit pen gives d
                // of -1, 0 and 1.
                int d = i - pwidth/2;
                // Width pw-1 because drawRoundRect covers width+1 pixels.
                g.drawRoundRect(px+d, py+d, pw-1-2*d, ph-1-2*d, aw-2*d, ah-2*d);
            }
        }
        // The link area follows the rounded outline, not the bounding box.
        addURLShape(cxt, new RoundRectangle2D.Float(px, py, pw, ph, aw, ah));
    }
    
    private void addURLShape(GlintContext gcxt, Shape s)
    {
    	// Shapes are in g's translated pixels; adding the running offset stores them relative to
    	// the untranslated origin, and any rotation from drawRotatedText is not applied.
    	AffineTransform af = new AffineTransform();
    	af.translate(m_OffsetX, m_OffsetY);
    	Shape transformed = af.createTransformedShape(s);
    	gcxt.addURLShape(transformed);
    }
    
    ///////////////////////////////////////////////////////////////
    
    private final Graphics		g;
    /**
     * Holds every defined resource and the link and clip stacks, and works on the same g.
     */
    private final GlintContext	cxt;
    
    private int	m_Width;
	private int m_Height;
	private int	m_Orientation;

    /**
     * Total pixel translation applied to g by offsetOrigin and setOrigin.
     */
    private int m_OffsetX;
    private int m_OffsetY;

    private final static Logger m_Log = Logger.getLogger(GlintGraphics.class);
}
