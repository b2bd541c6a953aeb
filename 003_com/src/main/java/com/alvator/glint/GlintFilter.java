/*
 * Passes each IGlint call unchanged to a next glint, so a subclass can override only the calls it
 * wants to alter or watch and inherit plain forwarding for the rest. Ids returned by the define
 * methods, sizes, origin and clip state all come from the next glint; the filter keeps nothing but
 * the reference. The one call that is not always forwarded is offsetOrigin, which drops a zero
 * offset. Because the filter is itself an IGlint, filters can be chained, with one filter's next
 * being another filter.
 */
package com.alvator.glint;

/**
 * Utility/base class for decoration of glint functionality.
 */
public class GlintFilter implements IGlint {

    /**
     * Creates a filter without a next glint; set one with {@link #setNext(IGlint)}.
     */
    protected GlintFilter() { }

    /**
     * Constructor.
     *
     * @param next The next glint to decorate.
     */
    public GlintFilter(IGlint next) {
        // Stored without a null check; a null here only fails at the first forwarded call.
        m_Next = next;
    }

    /**
     * Gets the next IGlint in the chain that this Glint decorates
     *
     * @return Then next IGlint.
     */
    public IGlint getNext() {
        return m_Next;
    }

    /**
     * Sets the next glint in the chain that this glint decorates.
     *
     * @param next The next glint.
     */
    public void setNext(IGlint next) {
        // May be called at any time; later calls go to the new glint, while ids obtained earlier
        // came from the previous one.
        m_Next = next;
    }

    @Override
    public void init(int width, int height, int orientation) {
        // The width, height and orientation given here are read back through getWidth, getHeight
        // and getOrientation, which also ask the next glint.
        m_Next.init(width, height, orientation);
    }

    @Override
    public FontId defineFont(Font font) {
        // The id comes from the next glint unchanged, and getFont forwards it back to the same
        // next glint.
        return m_Next.defineFont(font);
    }

    @Override
    public ColorId defineColor(Color color) {
        return m_Next.defineColor(color);
    }

    @Override
    public ImageId defineImage(Image im) {
        return m_Next.defineImage(im);
    }

    @Override
    public PenId definePen(Pen pen) {
        return m_Next.definePen(pen);
    }

    @Override
    public StringId defineString() {
        return m_Next.defineString();
    }

    @Override
    public void setString(StringId id, String s) {
        // The id is passed through as given; this class never checks that it came from
        // defineString.
        m_Next.setString(id, s);
    }


    @Override
    public Font getFont(FontId id) {
        return m_Next.getFont(id);
    }

    @Override
    public Color getColor(ColorId id) {
        return m_Next.getColor(id);
    }

    @Override
    public Image getImage(ImageId id) {
        return m_Next.getImage(id);
    }

    @Override
    public Pen getPen(PenId id) {
        return m_Next.getPen(id);
    }

    @Override
    public String getString(StringId id) {
        return m_Next.getString(id);
    }


    @Override
    public int getWidth() {
        return m_Next.getWidth();
    }

    @Override
    public int getHeight() {
        return m_Next.getHeight();
    }

    @Override
    public int getOrientation() {
        return m_Next.getOrientation();
    }

    @Override
    public void offsetOrigin(int x, int y) {
        // A (0, 0) offset is dropped, so the next glint never sees a no-op move, while (0, 5) is
        // forwarded as is; setOrigin below has no such check.
        if (x != 0 || y != 0) {
            m_Next.offsetOrigin(x, y);
        }
    }

    @Override
    public void setOrigin(int x, int y) {
        m_Next.setOrigin(x, y);
    }

    @Override
    public int getOriginX() {
        return m_Next.getOriginX();
    }

    @Override
    public int getOriginY() {
        return m_Next.getOriginY();
    }

    @Override
    public void setURL(String url, String description) {
        m_Next.setURL(url, description);
    }

    @Override
    public void resetURL() {
        m_Next.resetURL();
    }

    @Override
    public void drawLine(PenId pen, int x1, int y1, int x2, int y2) {
        // Drawing calls from here on pass ids, coordinates and arrays straight through without
        // copying the arrays, so the next glint sees the caller's own xs and ys.
        m_Next.drawLine(pen, x1, y1, x2, y2);
    }

    @Override
    public void drawPolyline(PenId pen, int[] xs, int[] ys) {
        m_Next.drawPolyline(pen, xs, ys);
    }

    @Override
    public void drawRect(PenId pen, ColorId fill, int x, int y,
                         int width, int height) {
        m_Next.drawRect(pen, fill, x, y, width, height);
    }

    @Override
    public void drawCellRect(PenId pen, ColorId fill, int x, int y,
                             int width, int height, int sides) {
        m_Next.drawCellRect(pen, fill, x, y, width, height, sides);
    }

    @Override
    public void drawRoundRect(PenId pen, ColorId fill, int x, int y,
                              int width, int height,
                              int rx, int ry) {
        m_Next.drawRoundRect(pen, fill, x, y, width, height, rx, ry);
    }

    @Override
    public void drawRoundCellRect(PenId pen, ColorId fill, int x, int y,
                                  int width, int height, int rx, int ry, int sides) {
        m_Next.drawRoundCellRect(pen, fill, x, y, width, height, rx, ry, sides);
    }

    @Override
    public void drawEllipse(PenId pen, ColorId fill, int x, int y,
                            int width, int height) {
        m_Next.drawEllipse(pen, fill, x, y, width, height);
    }

    @Override
    public void drawPolygon(PenId pen, ColorId fill, int[] xs, int[] ys) {
        m_Next.drawPolygon(pen, fill, xs, ys);
    }


    @Override
    public void drawImage(ImageId im, int x, int y) {
        m_Next.drawImage(im, x, y);
    }


    @Override
    public void drawScaledImage(ImageId im, int x, int y, int width, int height) {
        m_Next.drawScaledImage(im, x, y, width, height);
    }

    @Override
    public void drawSubImage(ImageId im,
                             int x, int y,
                             int srcX, int srcY, int srcWidth, int srcHeight) {
        m_Next.drawSubImage(im, x, y, srcX, srcY, srcWidth, srcHeight);
    }

    @Override
    public void drawScaledSubImage(ImageId im,
                                   int dstX, int dstY, int dstWidth, int dstHeight,
                                   int srcX, int srcY, int srcWidth, int srcHeight) {
        m_Next.drawScaledSubImage(im,
                dstX, dstY, dstWidth, dstHeight,
                srcX, srcY, srcWidth, srcHeight);
    }


    @Override
    public void drawText(FontId font, ColorId rgb, int x, int y,
                         int align, String txt) {
        m_Next.drawText(font, rgb, x, y, align, txt);
    }

    @Override
    public void drawJustifiedText(FontId font, ColorId rgb, int x, int y,
                                  int width, String txt) {
        m_Next.drawJustifiedText(font, rgb, x, y, width, txt);
    }

    @Override
    public void drawRotatedText(FontId font, ColorId rgb, int x, int y,
                                int align, int degreesClockwise, String txt) {
        m_Next.drawRotatedText(font, rgb, x, y, align, degreesClockwise, txt);
    }

    @Override
    public void drawRotatedJustifiedText(FontId font, ColorId rgb, int x, int y,
                                         int width, int degreesClockwise, String txt) {
        m_Next.drawRotatedJustifiedText(font, rgb, x, y, width, degreesClockwise, txt);
    }

    @Override
    public void drawRTF(int x, int y, int width, int height, String txt) {
        m_Next.drawRTF(x, y, width, height, txt);
    }

    @Override
    public void pushClip(int x, int y, int width, int height) {
        // Pushes and pops both go to the next glint, which holds the clip state, so an override of
        // one must keep the pair matched.
        m_Next.pushClip(x, y, width, height);
    }

    @Override
    public void pushClip(int x, int y, int width, int height, int rx, int ry, int sides) {
        m_Next.pushClip(x, y, width, height, rx, ry, sides);
    }

    @Override
    public void popClip() {
        m_Next.popClip();
    }

    @Override
    public void flush() {
        // The filter buffers nothing itself, so flushing only needs to reach the next glint.
        m_Next.flush();
    }

    /**
     * Null until setNext when the no-argument constructor was used, and every forwarding method
     * dereferences it.
     */
    private IGlint m_Next;
}
