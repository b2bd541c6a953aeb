/*
 * Turns drawing, clipping, origin and hyperlink calls into binary records on a DataOutputStream.
 * Each record is a one-byte command code followed by fixed-width big-endian fields, with resource
 * ids as two-byte shorts and text as length-prefixed modified UTF-8. Fonts, colors, images, pens
 * and strings are not written here: the define and get calls go to an IResourceManager built on
 * the same stream, so its output and the drawing records interleave in call order. init writes a
 * header of marker, version, size and orientation. Width, height, orientation and the running
 * origin are kept in fields, so the getters never read anything back. Each IOException is rethrown
 * as an unchecked GlintException with a short label.
 */
package com.alvator.glint;

import com.alvator.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Basic low-level implementation of the {@link com.alvator.glint.IGlint glint}
 * graphics interface that writes the results to the specified
 * {@link java.io.OutputStream OutputStream}.
 */
public class GlintOutput implements IGlint, GraphicsCodes {
    // =================================================================
    // Constants
    // =================================================================

    /** Null pen error message. */
    private static final String NULL_PEN = "Null pen";
    /** Null fill error message. */
    private static final String NULL_FILL = "Null fill";
    /** Null image error message. */
    private static final String NULL_IMAGE = "Null image";
    /** Null font error message. */
    private static final String NULL_FONT = "Null font";
    /** Null RGB error message. */
    private static final String NULL_RGB = "Null rgb";
    /** Null text error message. */
    private static final String NULL_TEXT = "Null text";

    // =================================================================
    // Fields
    // =================================================================

    /** Underlying data output stream. */
    protected DataOutputStream m_Out;

    /** Resource manager for the session. */
    protected IResourceManager m_ResourceManager;

    /** Width of the drawing. */
    protected int m_Width;

    /** Height of the drawing. */
    protected int m_Height;

    /** Drawing orientation. */
    protected int m_Orientation;

    /** Graphics origin x-value. */
    protected int m_OriginX;

    /** Graphics origin y-value. */
    protected int m_OriginY;

    // =================================================================
    // Constructors
    // =================================================================

    /** Constructor for subclasses that set up the stream themselves. */
    protected GlintOutput() {}

    /**
     * Constructor. Wraps the stream in a DataOutputStream unless it already is one.
     *
     * @param os OutputStream to write.
     */
    public GlintOutput(OutputStream os) {
        // A stream that is already a DataOutputStream is used as it is, so no second wrapper layer
        // is added; either way every write below goes through m_Out.
        if (os instanceof DataOutputStream) {
            m_Out = (DataOutputStream) os;
        } else {
            m_Out = new DataOutputStream(os);
        }

        // This runs only after m_Out is set, because the resource manager is built around that
        // same stream. The protected no-argument constructor skips both steps, so a subclass must
        // assign m_Out and then call initResourceManager before any define or get call.
        initResourceManager();
    }

    // =================================================================
    // Public Methods
    // =================================================================

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#init(int, int, int)
     */
    public void init(int width, int height, int orientation) {
        // The header is written only while m_Orientation is still 0. Once a non-zero orientation
        // is stored, later init calls change neither the fields nor the stream.
        if (m_Orientation == 0) {
            m_Width = width;
            m_Height = height;
            m_Orientation = orientation;

            try {
                // Header layout: the MARKER bytes, the VERSION bytes, width and height as
                // four-byte ints, then orientation as a single byte.
                m_Out.write(MARKER.bytes());
                m_Out.write(VERSION.bytes());
                m_Out.writeInt(m_Width);
                m_Out.writeInt(m_Height);
                // write(int) emits only the low eight bits, so the stream receives a truncated
                // orientation when the value is negative or above 255, while the field keeps the
                // full value.
                m_Out.write(m_Orientation);
            }
            catch (IOException ex) {
                // The interface declares no checked exceptions, so the IOException is wrapped in
                // an unchecked GlintException that keeps the cause.
                throw new GlintException("init", ex);
            }
        }
    }

    /**
     * Initializes the resource manager associated with this instance.
     * Subclasses may override this methods to provide a different mechanism.
     */
    public void initResourceManager() {
        // Passing m_Out makes resource definitions land in the same stream as the drawing records.
        // Overriding this method is how a subclass supplies a different manager.
        m_ResourceManager = new ResourceManager(m_Out);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#defineFont(com.alvator.glint.Font)
     */
    public FontId defineFont(Font font) {
        // This and the following define and get methods only delegate. Id assignment, storage and
        // lookup all happen in the resource manager, and these methods add no null checks of their
        // own.
        return m_ResourceManager.defineFont(font);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#defineColor(com.alvator.glint.Color)
     */
    public ColorId defineColor(Color color) {
        return m_ResourceManager.defineColor(color);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#defineImage(com.alvator.glint.Image)
     */
    public ImageId defineImage(Image im) {
        return m_ResourceManager.defineImage(im);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#definePen(com.alvator.glint.Pen)
     */
    public PenId definePen(Pen p) {
        return m_ResourceManager.definePen(p);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#defineString()
     */
    public StringId defineString() {
        // The id comes back with no text attached; setString supplies the value through the
        // manager afterwards.
        return m_ResourceManager.defineString();
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#setString(com.alvator.glint.IGlint.StringId, java.lang.String)
     */
    public void setString(StringId id, String s) {
        m_ResourceManager.setString(id, s);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getFont(com.alvator.glint.IGlint.FontId)
     */
    public Font getFont(FontId id) {
        // Lookups go straight to the manager, so the manager decides what an unknown id yields.
        return m_ResourceManager.getFont(id);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getColor(com.alvator.glint.IGlint.ColorId)
     */
    public Color getColor(ColorId id) {
        return m_ResourceManager.getColor(id);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getImage(com.alvator.glint.IGlint.ImageId)
     */
    public Image getImage(ImageId id) {
        return m_ResourceManager.getImage(id);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getPen(com.alvator.glint.IGlint.PenId)
     */
    public Pen getPen(PenId id) {
        return m_ResourceManager.getPen(id);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getString(com.alvator.glint.IGlint.StringId)
     */
    public String getString(StringId id) {
        return m_ResourceManager.getString(id);
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getWidth()
     */
    public int getWidth() {
        // Returns the value stored by the first effective init, or 0 before it.
        return m_Width;
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getHeight()
     */
    public int getHeight() {
        return m_Height;
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getOrientation()
     */
    public int getOrientation() {
        return m_Orientation;
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#offsetOrigin(int, int)
     */
    public void offsetOrigin(int x, int y) {
        // A zero offset in both directions writes nothing and leaves the tracked origin as it was.
        if (x != 0 || y != 0) {
            // The local origin accumulates, but the record carries only the delta. From origin
            // (100, 50), offsetOrigin(10, -5) leaves getOriginX and getOriginY at 110 and 45 and
            // writes 10 and -5. Overflow wraps as in normal int arithmetic.
            m_OriginX += x;
            m_OriginY += y;

            try {
                // Code 96 followed by the two offsets as four-byte ints, nine bytes in all.
                m_Out.write(96);
                m_Out.writeInt(x);
                m_Out.writeInt(y);
            }
            catch (IOException ex) {
                throw new GlintException("offsetOrigin", ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#setOrigin(int, int)
     */
    public void setOrigin(int x, int y) {
        // Unlike offsetOrigin, the absolute values replace the tracked origin, and a record is
        // written even when the origin does not change.
        m_OriginX = x;
        m_OriginY = y;

        try {
            // Code 97 carries absolute x and y, so a reader can tell it apart from the relative
            // code 96.
            m_Out.write(97);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
        }
        catch (IOException ex) {
            throw new GlintException("setOrigin", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getOriginX()
     */
    public int getOriginX() {
        return m_OriginX;
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#getOriginY()
     */
    public int getOriginY() {
        return m_OriginY;
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#setURL(java.lang.String, java.lang.String)
     */
    public void setURL(String url, String description) {
        // A null url is rejected before anything is written, since writeUTF cannot encode null.
        if (url == null) {
            throw new IllegalArgumentException("Null url");
        }

        try {
            // There are two record shapes. Code 98 carries the url alone when StringUtil.isEmpty
            // reports the description empty; code 99 carries the url, then the description. A
            // reader has to branch on the code to know whether a second string follows.
            if (StringUtil.isEmpty(description)) {
                m_Out.write(98);
                // writeUTF writes a two-byte length, then modified UTF-8. It throws an IOException
                // when the encoded text exceeds 65535 bytes, and that surfaces here as a
                // GlintException.
                m_Out.writeUTF(url);
            }
            else {
                m_Out.write(99);
                m_Out.writeUTF(url);
                m_Out.writeUTF(description);
            }
        }
        catch (IOException ex) {
            throw new GlintException("setURL", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#resetURL()
     */
    public void resetURL() {
        try {
            // A bare one-byte record with no operands that clears the hyperlink set by setURL.
            m_Out.write(100);
        }
        catch (IOException ex) {
            throw new GlintException("setURL", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#pushClip(int, int, int, int)
     */
    public void pushClip(int x, int y, int width, int height) {
        try {
            // Code 101 with four ints. No clip stack is kept on this side, so matching each push
            // with a popClip is left to the caller and to whatever reads the stream.
            m_Out.write(101);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
        }
        catch (IOException ex) {
            throw new GlintException("pushClip", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#pushClip(int, int, int, int, int, int, int)
     */
    public void pushClip(int x, int y, int width, int height, int rx, int ry, int sides) {
        try {
            // The rounded form has its own code 103, so it can carry the two radii and a sides
            // byte after the rectangle.
            m_Out.write(103);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
            m_Out.writeInt(rx);
            m_Out.writeInt(ry);
            // sides goes out as one byte, so only its low eight bits are kept.
            m_Out.write(sides);
        }
        catch (IOException ex) {
            throw new GlintException("pushClip", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#popClip()
     */
    public void popClip() {
        try {
            // One byte with no operands; the record itself names no clip, so what gets removed
            // depends on the pushes written earlier.
            m_Out.write(102);
        }
        catch (IOException ex) {
            throw new GlintException("popClip", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawLine(com.alvator.glint.IGlint.PenId, int, int, int, int)
     */
    public void drawLine(PenId pen, int x1, int y1, int x2, int y2) {
        // Null ids are rejected with IllegalArgumentException before any byte of the record is
        // written, so a null argument never leaves a partial record in the stream.
        if (pen == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }

        try {
            // Axis-aligned lines get shorter records that leave out the repeated coordinate. A
            // vertical line (x1 == x2) uses code 2 with x1, y1, y2; a horizontal line (y1 == y2)
            // uses code 1 with x1, y1, x2; any other line uses code 3 with all four. For example,
            // (5, 0)-(5, 40) takes code 2 and writes 5, 0, 40. A single point passes the first
            // test and is written as vertical.
            if (x1 == x2) {
                m_Out.write(2);
                // The pen id goes out as a two-byte short, the width used for every resource id in
                // these records.
                m_Out.writeShort(pen.id);
                m_Out.writeInt(x1);
                m_Out.writeInt(y1);
                m_Out.writeInt(y2);
            }
            else if (y1 == y2) {
                m_Out.write(1);
                m_Out.writeShort(pen.id);
                m_Out.writeInt(x1);
                m_Out.writeInt(y1);
                m_Out.writeInt(x2);
            }
            else {
                m_Out.write(3);
                m_Out.writeShort(pen.id);
                m_Out.writeInt(x1);
                m_Out.writeInt(y1);
                m_Out.writeInt(x2);
                m_Out.writeInt(y2);
            }
        }
        catch (IOException ex) {
            throw new GlintException("drawLine", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawPolyline(com.alvator.glint.IGlint.PenId, int[], int[])
     */
    public void drawPolyline(PenId pen, int[] xs, int[] ys) {
        if (pen == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }

        try {
            m_Out.write(4);
            m_Out.writeShort(pen.id);
            // The point count comes from xs alone, and each x is written with its y, so ys must be
            // at least as long as xs. A shorter ys throws ArrayIndexOutOfBoundsException after
            // part of the record has been written, and a null array throws NullPointerException;
            // neither is wrapped in GlintException.
            m_Out.writeInt(xs.length);
            // Points are interleaved as x,y pairs, so a three-point polyline takes 4 + 3 * 8 = 28
            // bytes after the code and pen id.
            for (int i = 0; i < xs.length; i++) {
                m_Out.writeInt(xs[i]);
                m_Out.writeInt(ys[i]);
            }
        }
        catch (IOException ex) {
            throw new GlintException("drawPolyline", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawRect(com.alvator.glint.IGlint.PenId, com.alvator.glint.IGlint.ColorId, int, int, int, int)
     */
    public void drawRect(PenId stroke, ColorId fill, int x, int y, int width, int height) {
        // Both the outline pen and the fill color are required; this method has no null form for
        // leaving out either one.
        if (stroke == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }
        if (fill == null) {
            throw new IllegalArgumentException(NULL_FILL);
        }

        try {
            // Code 16, then pen and fill as shorts, then the rectangle as four ints.
            m_Out.write(16);
            m_Out.writeShort(stroke.id);
            m_Out.writeShort(fill.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
        }
        catch (IOException ex) {
            throw new GlintException("drawRect", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawCellRect(com.alvator.glint.IGlint.PenId, com.alvator.glint.IGlint.ColorId, int, int, int, int, int)
     */
    public void drawCellRect(PenId stroke, ColorId fill, int x, int y, int width, int height, int sides) {
        if (stroke == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }
        if (fill == null) {
            throw new IllegalArgumentException(NULL_FILL);
        }

        try {
            // Code 17 uses the drawRect layout plus a trailing sides byte, cut to its low eight
            // bits.
            m_Out.write(17);
            m_Out.writeShort(stroke.id);
            m_Out.writeShort(fill.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
            m_Out.write(sides);
        }
        catch (IOException ex) {
            throw new GlintException("drawRect", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawRoundRect(com.alvator.glint.IGlint.PenId, com.alvator.glint.IGlint.ColorId, int, int, int, int, int, int)
     */
    public void drawRoundRect(PenId stroke, ColorId fill, int x, int y, int width, int height, int rx, int ry) {
        if (stroke == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }
        if (fill == null) {
            throw new IllegalArgumentException(NULL_FILL);
        }

        try {
            // Code 18 appends the corner radii rx and ry as ints after the rectangle.
            m_Out.write(18);
            m_Out.writeShort(stroke.id);
            m_Out.writeShort(fill.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
            m_Out.writeInt(rx);
            m_Out.writeInt(ry);
        }
        catch (IOException ex) {
            throw new GlintException("drawRoundRect", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawRoundCellRect(com.alvator.glint.IGlint.PenId, com.alvator.glint.IGlint.ColorId, int, int, int, int, int, int, int)
     */
    public void drawRoundCellRect(PenId stroke, ColorId fill, int x, int y, int width, int height, int rx, int ry, int sides) {
        if (stroke == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }
        if (fill == null) {
            throw new IllegalArgumentException(NULL_FILL);
        }

        try {
            // Code 21 combines both extensions: the radii as ints, then the sides byte last.
            m_Out.write(21);
            m_Out.writeShort(stroke.id);
            m_Out.writeShort(fill.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
            m_Out.writeInt(rx);
            m_Out.writeInt(ry);
            m_Out.write(sides);
        }
        catch (IOException ex) {
            throw new GlintException("drawRoundCellRect", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawEllipse(com.alvator.glint.IGlint.PenId, com.alvator.glint.IGlint.ColorId, int, int, int, int)
     */
    public void drawEllipse(PenId stroke, ColorId fill, int x, int y, int width, int height) {
        if (stroke == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }
        if (fill == null) {
            throw new IllegalArgumentException(NULL_FILL);
        }

        try {
            // Code 19 uses the drawRect layout, with x, y, width and height giving the bounding
            // box.
            m_Out.write(19);
            m_Out.writeShort(stroke.id);
            m_Out.writeShort(fill.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
        }
        catch (IOException ex) {
            throw new GlintException("drawEllipse", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawPolygon(com.alvator.glint.IGlint.PenId, com.alvator.glint.IGlint.ColorId, int[], int[])
     */
    public void drawPolygon(PenId stroke, ColorId fill, int[] xs, int[] ys) {
        if (stroke == null) {
            throw new IllegalArgumentException(NULL_PEN);
        }
        if (fill == null) {
            throw new IllegalArgumentException(NULL_FILL);
        }

        try {
            m_Out.write(20);
            m_Out.writeShort(stroke.id);
            m_Out.writeShort(fill.id);
            // Same count-then-pairs layout as drawPolyline, with the fill id before the count, so
            // the same rule on the length of ys applies.
            m_Out.writeInt(xs.length);
            for (int i = 0; i < xs.length; i++) {
                m_Out.writeInt(xs[i]);
                m_Out.writeInt(ys[i]);
            }
        }
        catch (IOException ex) {
            throw new GlintException("drawPolygon", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawImage(com.alvator.glint.IGlint.ImageId, int, int)
     */
    public void drawImage(ImageId imId, int x, int y) {
        if (imId == null) {
            throw new IllegalArgumentException(NULL_IMAGE);
        }

        try {
            // Code 80 carries only the position; the record holds no size.
            m_Out.write(80);
            m_Out.writeShort(imId.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
        }
        catch (IOException ex) {
            throw new GlintException("drawImage", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawScaledImage(com.alvator.glint.IGlint.ImageId, int, int, int, int)
     */
    public void drawScaledImage(ImageId imId, int x, int y, int width, int height) {
        if (imId == null) {
            throw new IllegalArgumentException(NULL_IMAGE);
        }

        // The image is looked up through the resource manager so its pixel size can be compared
        // with the target size.
        Image im = getImage(imId);

        // Draw unscaled when the target size equals the image size at 20 units per pixel
        if (im.getWidth() * 20 == width &&
            im.getHeight() * 20 == height)
        {
            // Example: a 30 by 10 pixel image drawn at width 600 and height 200 matches both
            // products and is written as a plain code 80 record. At width 601 it falls through to
            // code 81 with the explicit size.
            this.drawImage(imId, x, y);
        }
        else {
            try {
                m_Out.write(81);
                m_Out.writeShort(imId.id);
                m_Out.writeInt(x);
                m_Out.writeInt(y);
                m_Out.writeInt(width);
                m_Out.writeInt(height);
            }
            catch (IOException ex) {
                throw new GlintException("drawScaledImage", ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawSubImage(com.alvator.glint.IGlint.ImageId, int, int, int, int, int, int)
     */
    public void drawSubImage(ImageId imId, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
        if (imId == null) {
            throw new IllegalArgumentException(NULL_IMAGE);
        }

        try {
            // Code 82 carries the target position and the source rectangle but no target size.
            m_Out.write(82);
            m_Out.writeShort(imId.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(srcX);
            m_Out.writeInt(srcY);
            m_Out.writeInt(srcWidth);
            m_Out.writeInt(srcHeight);
        }
        catch (IOException ex) {
            throw new GlintException("drawSubImage", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawScaledSubImage(com.alvator.glint.IGlint.ImageId, int, int, int, int, int, int, int, int)
     */
    public void drawScaledSubImage(ImageId imId, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight) {
        if (imId == null) {
            throw new IllegalArgumentException(NULL_IMAGE);
        }

        try {
            // Code 83 writes the destination rectangle first, then the source rectangle, in
            // parameter order.
            m_Out.write(83);
            m_Out.writeShort(imId.id);
            m_Out.writeInt(dstX);
            m_Out.writeInt(dstY);
            m_Out.writeInt(dstWidth);
            m_Out.writeInt(dstHeight);
            m_Out.writeInt(srcX);
            m_Out.writeInt(srcY);
            m_Out.writeInt(srcWidth);
            m_Out.writeInt(srcHeight);
        }
        catch (IOException ex) {
            throw new GlintException("drawScaledSubImage", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawText(com.alvator.glint.IGlint.FontId, com.alvator.glint.IGlint.ColorId, int, int, int, java.lang.String)
     */
    public void drawText(FontId fontId, ColorId rgb, int x, int y, int align, String txt) {
        if (fontId == null) {
            throw new IllegalArgumentException(NULL_FONT);
        }
        if (rgb == null) {
            throw new IllegalArgumentException(NULL_RGB);
        }

        try {
            // The alignment picks the code: 1, 2 and 3 map to 112, 113 and 114. Any other value
            // returns before a single byte is written, so the call draws nothing and raises no
            // error.
            if (align == 1) {
                m_Out.write(112);
            }
            else if (align == 2) {
                m_Out.write(113);
            }
            else if (align == 3) {
                m_Out.write(114);
            }
            else {
                return;
            }

            // All three codes share this tail: font id, color id, position, then the text through
            // writeUTF.
            m_Out.writeShort(fontId.id);
            m_Out.writeShort(rgb.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeUTF(txt);
        }
        catch (IOException ex) {
            throw new GlintException("drawText", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawJustifiedText(com.alvator.glint.IGlint.FontId, com.alvator.glint.IGlint.ColorId, int, int, int, java.lang.String)
     */
    public void drawJustifiedText(FontId fontId, ColorId rgb, int x, int y, int width, String txt) {
        if (fontId == null) {
            throw new IllegalArgumentException(NULL_FONT);
        }
        if (rgb == null) {
            throw new IllegalArgumentException(NULL_RGB);
        }

        try {
            // Code 118 writes width between y and the text, where drawText has no field.
            m_Out.write(118);
            m_Out.writeShort(fontId.id);
            m_Out.writeShort(rgb.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeUTF(txt);
        }
        catch (IOException ex) {
            throw new GlintException("drawText", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawRotatedText(com.alvator.glint.IGlint.FontId, com.alvator.glint.IGlint.ColorId, int, int, int, int, java.lang.String)
     */
    public void drawRotatedText(FontId fontId, ColorId rgb, int x, int y, int align, int degreesClockwise, String txt) {
        if (fontId == null) {
            throw new IllegalArgumentException(NULL_FONT);
        }
        if (rgb == null) {
            throw new IllegalArgumentException(NULL_RGB);
        }
        // The text is checked for null before any output, along with the font and the color.
        if (txt == null) {
            throw new IllegalArgumentException(NULL_TEXT);
        }

        try {
            // Same alignment rule as drawText, with codes 115, 116 and 117; unsupported values
            // write nothing.
            if (align == 1) {
                m_Out.write(115);
            }
            else if (align == 2) {
                m_Out.write(116);
            }
            else if (align == 3) {
                m_Out.write(117);
            }
            else {
                return;
            }

            m_Out.writeShort(fontId.id);
            m_Out.writeShort(rgb.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            // The angle is written as a full int and is not normalized, so 450 and 90 reach the
            // stream as different values.
            m_Out.writeInt(degreesClockwise);
            m_Out.writeUTF(txt);
        }
        catch (IOException ex) {
            throw new GlintException("drawRotatedText", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawRotatedJustifiedText(com.alvator.glint.IGlint.FontId, com.alvator.glint.IGlint.ColorId, int, int, int, int, java.lang.String)
     */
    public void drawRotatedJustifiedText(FontId fontId, ColorId rgb, int x, int y, int width, int degreesClockwise, String txt) {
        if (fontId == null) {
            throw new IllegalArgumentException(NULL_FONT);
        }
        if (rgb == null) {
            throw new IllegalArgumentException(NULL_RGB);
        }
        if (txt == null) {
            throw new IllegalArgumentException(NULL_TEXT);
        }

        try {
            // Code 119 field order: the two ids, x, y, width, angle, then the text.
            m_Out.write(119);
            m_Out.writeShort(fontId.id);
            m_Out.writeShort(rgb.id);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(degreesClockwise);
            m_Out.writeUTF(txt);
        }
        catch (IOException ex) {
            throw new GlintException("drawRotatedJustifiedText", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#drawRTF(int, int, int, int, java.lang.String)
     */
    public void drawRTF(int x, int y, int width, int height, String txt) {
        try {
            // Code 120 writes the box as four ints and the rich text as a single writeUTF string,
            // so the whole text must encode within 65535 bytes.
            m_Out.write(120);
            m_Out.writeInt(x);
            m_Out.writeInt(y);
            m_Out.writeInt(width);
            m_Out.writeInt(height);
            m_Out.writeUTF(txt);
        }
        catch (IOException ex) {
            throw new GlintException("drawRTF", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.glint.IGlint#flush()
     */
    public void flush() {
        try {
            // Pushes out any buffered bytes of the data stream and of the stream it wraps. The
            // stream is left open.
            m_Out.flush();
        }
        catch (IOException ex) {
            throw new GlintException("flush", ex);
        }
    }

}
