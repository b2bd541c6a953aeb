package com.alvator.glint;

/**
 * Low level graphics API restricted to int-based operations.
 */
public interface IGlint {
    // =================================================================
    // Number Encoding - Ids
    // =================================================================

    /**
     * Base class for resource ids.
     */
    public static class Id {
        /** Id value. */
        public final short id;

        /**
         * Constructor. Truncates the integer argument.
         *
         * @param s int id value.
         */
        public Id(int s) {
            // Only the low 16 bits are kept, matching the 2-byte field that ids occupy in
            // GlintOutput records. For example, 70000 becomes 4464 and 40000 becomes -25536, so
            // different ints can map to the same id.
            this.id = (short) s;
        }

        /**
         * Constructor. Uses the specified value directly.
         *
         * @param s short id value.
         */
        public Id(short s) {
            this.id = s;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // The hash is the id sign-extended to int, so an id of -1 hashes to -1. It depends
            // only on the value, which keeps it consistent with the subclass equals methods. Id
            // itself does not override equals, so plain Id instances compare by identity.
            return id;
        }

    }

    /**
     * Pen id.
     */
    public static class PenId extends Id {
        /**
         * Constructor. Truncates the integer argument.
         *
         * @param s int id value.
         */
        public PenId(int s) {
            // Truncates like Id(int), so new PenId(65537) equals new PenId(1).
            super(s);
        }

        /**
         * Constructor. Uses the specified value directly.
         *
         * @param s short id value.
         */
        public PenId(short s) {
            super(s);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // Only another PenId can match. A ColorId with the same value shares the hash but is
            // unequal, and null fails the instanceof test.
            if (! (o instanceof PenId)) return false;

            // Casting to Id is enough after the instanceof check; the two shorts are compared
            // numerically.
            return id == ((Id) o).id;
        }
    }

    /**
     * Color id.
     */
    public static class ColorId extends Id {
        /**
         * Constructor. Truncates the integer argument.
         *
         * @param s int id value.
         */
        public ColorId(int s) {
            // Truncates like Id(int), so values outside the short range wrap.
            super(s);
        }

        /**
         * Constructor. Uses the specified value directly.
         *
         * @param s short id value.
         */
        public ColorId(short s) {
            super(s);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // ColorId 3 and PenId 3 hash alike but are unequal, so a map keyed by ids keeps the
            // kinds apart.
            if (! (o instanceof ColorId)) return false;

            return id == ((Id) o).id;
        }
    }

    /**
     * Font id.
     */
    public static class FontId extends Id {
        /**
         * Constructor. Truncates the integer argument.
         *
         * @param s int id value.
         */
        public FontId(int s) {
            // Truncates like Id(int); font ids share the 2-byte range of the other kinds.
            super(s);
        }

        /**
         * Constructor. Uses the specified value directly.
         *
         * @param s short id value.
         */
        public FontId(short s) {
            super(s);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // Equality requires both the FontId kind and the same short value.
            if (! (o instanceof FontId)) return false;

            return id == ((Id) o).id;
        }
    }

    /**
     * Image id.
     */
    public static class ImageId extends Id {
        /**
         * Constructor. Truncates the integer argument.
         *
         * @param s int id value.
         */
        public ImageId(int s) {
            // Truncates like Id(int), so 65536 yields image id 0.
            super(s);
        }

        /**
         * Constructor. Uses the specified value directly.
         *
         * @param s short id value.
         */
        public ImageId(short s) {
            super(s);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // Equality requires both the ImageId kind and the same short value.
            if (! (o instanceof ImageId)) return false;

            return id == ((Id) o).id;
        }
    }

    /**
     * String id.
     */
    public static class StringId extends Id {
        /**
         * Constructor. Truncates the integer argument.
         *
         * @param s int id value.
         */
        public StringId(int s) {
            // Truncates like Id(int), so values outside the short range wrap.
            super(s);
        }

        /**
         * Constructor. Uses the specified value directly.
         *
         * @param s short id value.
         */
        public StringId(short s) {
            super(s);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // Equality requires both the StringId kind and the same short value. A FontId with the
            // same number never matches.
            if (! (o instanceof StringId)) return false;

            return id == ((Id) o).id;
        }
    }

    // =================================================================
    // Public Methods
    // =================================================================

    /**
     * Initializes a new graphics session.
     *
     * @param width native x-size of the viewport coordinate system
     * @param height native y-size of the viewport coordinate system
     * @param orientation drawing orientation
     */
    public void init(int width, int height, int orientation);

    /**
     * Defines a temporary font in the current graphics context.
     *
     * @param font Font providing the data representation.
     *
     * @return Font id
     */
    public FontId defineFont(Font font);

    /**
     * Defines a temporary color mapping in the current graphics
     * context.
     *
     * @param color Color to define
     *
     * @return Color id
     */
    public ColorId defineColor(Color color);

    /**
     * Defines a temporary image mapping in the current graphics
     * context.
     *
     * @param im Image object
     *
     * @return ImageId
     */
    public ImageId defineImage(Image im);

    /**
     * Creates a temporary pen resource in the current graphics
     * context.
     *
     * @param p Pen object
     *
     * @return PenId
     */
    public PenId definePen(Pen p);

    /**
     * Defines a temporary string object in the current graphics context.
     *
     * @return String id
     */
    public StringId defineString();

    /**
     * Stores the text value against the id in the current graphics context.
     *
     * @param id String id
     * @param s String value
     */
    public void setString(StringId id, String s);

    /**
     * Retrieves the Font associated with the id in the current graphics context.
     *
     * @param id Font id.
     *
     * @return Font
     */
    public Font getFont(FontId id);

    /**
     * Retrieves the Color associated with the id in the current graphics context.
     *
     * @param id Color id.
     *
     * @return Color
     */
    public Color getColor(ColorId id);

    /**
     * Retrieves the Image associated with the id in the current graphics context.
     *
     * @param id Image id.
     *
     * @return Image
     */
    public Image getImage(ImageId id);

    /**
     * Retrieves the Pen associated with the id in the current graphics context.
     *
     * @param id Pen id.
     *
     * @return Pen
     */
    public Pen getPen(PenId id);

    /**
     * Retrieves the string value associated with the id in the current graphics
     * context.
     *
     * @param id String id.
     *
     * @return String
     */
    public String getString(StringId id);

    /**
     * Horizontal extent of the print region in the current graphics
     * context.
     *
     * @return int width
     */
    public int getWidth();

    /**
     * Vertical extent of the print region in the current graphics
     * context.
     *
     * @return int height
     */
    public int getHeight();

    /**
     * Current drawing orientation.
     *
     * @return int orientation
     */
    public int getOrientation();

    /**
     * Increments the draw origin in the current graphics context by the
     * specified offsets.
     *
     * @param x Increment to x-origin.
     * @param y Increment to y-origin.
     */
    public void offsetOrigin(int x, int y);

    /**
     * Sets the draw origin in the current graphics context.
     *
     * @param x x-coordinate.
     * @param y y-coordinate.
     */
    public void setOrigin(int x, int y);

    /**
     * Returns the x component of the current drawing origin.
     *
     * @return int x origin.
     */
    public int getOriginX();

    /**
     * Returns the y component of the current drawing origin.
     *
     * @return int y origin.
     */
    public int getOriginY();

    /**
     * Sets the URL (hyperlink) for the graphics context.
     *
     * @param url the URL.
     * @param description the link description or null.
     */
    public void setURL(String url, String description);

    /**
     * Clears the URL (hyperlink) for the graphics context.
     */
    public void resetURL();

    /**
     * Renders a line using the specified pen in
     * the current graphics context.
     *
     * @param pen PenId
     * @param x0 x0-coordinate
     * @param y0 y0-coordinate
     * @param x1 x1-coordinate
     * @param y1 y1-coordinate
     */
    public void drawLine(PenId pen, int x0, int y0, int x1, int y1);

    /**
     * Renders a polyline using the specified pen with
     * the current graphics context.
     *
     * @param pen PenId.
     * @param xpts x pair array
     * @param ypts y pair array
     */
    public void drawPolyline(PenId pen, int [] xpts, int [] ypts);

    /**
     * Renders a rectangle in the current graphics context.
     *
     * @param stroke Pen for stroking the outline
     * @param fill Shading for filling the interior
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     */
    public void drawRect(PenId stroke, ColorId fill, int x, int y, int width, int height);

    /**
     * Renders a rectangular cell in the current graphics context.
     *
     * @param stroke Pen for stroking the outline
     * @param fill Shading for filling the interior
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     * @param sides cell sides
     */
    public void drawCellRect(PenId stroke, ColorId fill, int x, int y, int width, int height, int sides);

    /**
     * Renders a round rectangle with the current graphics context.
     *
     * @param stroke Pen for the outline
     * @param fill Shading for filling the interior
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     * @param rx horizontal corner radius
     * @param ry vertical corner radius
     */
    public void drawRoundRect(PenId stroke, ColorId fill, int x, int y, int width, int height, int rx, int ry);

    /**
     * Renders a round rectangular cell with the current graphics context.
     *
     * @param stroke Pen for the outline
     * @param fill Shading for filling the interior
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     * @param rx horizontal corner radius
     * @param ry vertical corner radius
     * @param sides cell sides
     */
    public void drawRoundCellRect(PenId stroke, ColorId fill, int x, int y, int width, int height, int rx, int ry, int sides);

    /**
     * Renders an ellipse with the current graphics context.
     *
     * @param stroke Pen for the outline
     * @param fill Shading for filling the interior
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     */
    public void drawEllipse(PenId stroke, ColorId fill, int x, int y, int width, int height);

    /**
     * Renders a polygon with the current graphics context.
     *
     * @param stroke Pen for the outline
     * @param fill Shading for filling the interior
     * @param xpts x pair array.
     * @param ypts y pair array.
     */
    public void drawPolygon(PenId stroke, ColorId fill, int [] xpts, int [] ypts);

    /**
     * Renders the specified image with the current graphics context.
     *
     * @param imId id of the image to map
     * @param x x-coordinate of origin
     * @param y y-coordinate of origin
     */
    public void drawImage(ImageId imId, int x, int y);

    /**
     * Stretches the specified image into the rectangle at the current
     * graphics context.
     *
     * @param imId id of the image to map
     * @param x x-coordinate of origin
     * @param y y-coordinate of origin
     * @param width the desired horizontal size
     * @param height the desired vertical size
     */
    public void drawScaledImage(ImageId imId, int x, int y, int width, int height);

    /**
     * Renders a sub-region of the specified image with the current graphics context.
     *
     * @param imId id of the image to map
     * @param x target x-coordinate of origin
     * @param y target y-coordinate of origin
     * @param srcX source x-coordinate of origin
     * @param srcY source y-coordinate of origin
     * @param srcWidth source horizontal size
     * @param srcHeight source vertical size
     */
    public void drawSubImage(ImageId imId, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight);

    /**
     * Renders a scaled sub-region of the specified image with the current graphics context.
     *
     * @param imId id of the image to map
     * @param dstX target x-coordinate of origin
     * @param dstY target y-coordinate of origin
     * @param dstWidth target horizontal size
     * @param dstHeight target vertical size
     * @param srcX source x-coordinate of origin
     * @param srcY source y-coordinate of origin
     * @param srcWidth source horizontal size
     * @param srcHeight source vertical size
     */
    public void drawScaledSubImage(ImageId imId, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight);

    /**
     * Renders a text string using the specified font and
     * color with the current graphics context.
     *
     * @param fontId font
     * @param rgb Color mapping
     * @param x x-coordinate
     * @param y y-coordinate
     * @param align 1 left, 2 center or 3 right
     * @param txt String
     */
    public void drawText(FontId fontId, ColorId rgb, int x, int y, int align, String txt);

    /**
     * Renders a text string using the specified font and
     * color with the current graphics context, justified across
     * the specified width.
     *
     * @param fontId font
     * @param rgb Color mapping
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param txt String
     */
    public void drawJustifiedText(FontId fontId, ColorId rgb, int x, int y, int width, String txt);

    /**
     * Renders a rotated text string using the specified font and
     * color with the current graphics context.
     *
     * @param fontId font
     * @param rgb Color mapping
     * @param x x-coordinate
     * @param y y-coordinate
     * @param align 1 left, 2 center or 3 right
     * @param degreesClockwise rotation from horizontal baseline.
     * @param txt String
     */
    public void drawRotatedText(FontId fontId, ColorId rgb, int x, int y, int align, int degreesClockwise, String txt);

    /**
     * Renders a rotated text string using the specified font and
     * color with the current graphics context, justified across
     * the specified width.
     *
     * @param fontId font
     * @param rgb Color mapping
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param degreesClockwise rotation from horizontal baseline
     * @param txt String
     */
    public void drawRotatedJustifiedText(FontId fontId, ColorId rgb, int x, int y, int width, int degreesClockwise, String txt);

    /**
     * Renders an RTF string with the current graphics context.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     * @param rtf String in rich text format
     */
    public void drawRTF(int x, int y, int width, int height, String rtf);

    /**
     * Applies the specified clipping rectangle to the current graphics
     * context.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     */
    public void pushClip(int x, int y, int width, int height);

    /**
     * Applies the specified rounded cell clipping rectangle to the current
     * graphics context.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width horizontal size
     * @param height vertical size
     * @param rx horizontal corner radius
     * @param ry vertical corner radius
     * @param sides cell sides
     */
    public void pushClip(int x, int y, int width, int height, int rx, int ry, int sides);

    /**
     * Restores the previous clipping rectangle to the current graphics
     * context.
     */
    public void popClip();

    /**
     * Flush the stream.
     */
    public void flush();
}
