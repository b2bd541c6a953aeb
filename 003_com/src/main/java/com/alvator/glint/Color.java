/*
 * Wraps an AWT color, or no color at all. The base class itself is the "none" value, reporting 0
 * and no AWT color, while the private RGB subclass carries a real java.awt.Color. Both factory
 * methods return the shared NONE whenever alpha is zero.
 */
package com.alvator.glint;

/**
 * Facade to java.awt.Color.
 *
 * @see java.awt.Color
 */
public class Color {
    public static Color newInstance(int rgba) {
        // Masking off the low 24 bits leaves only the alpha byte, so 0x00FF0000 yields NONE while
        // 0xFFFF0000 yields an opaque red RGB.
        if ((~0x00ffffff & rgba) == 0)
            return NONE;
        return new RGB(rgba);
    }

    public static Color newInstance(java.awt.Color c) {
        // Any fully transparent AWT color maps to NONE, whatever its red, green and blue values.
        if (c.getAlpha() == 0)
            return NONE;
        return new RGB(c);
    }

    /**
     * Package-private, so outside code gets instances only from the factories and the constants.
     */
    Color() {
    }

    public int getRGB() {
        return 0;
    }

    public String toString() {
        return "Color.NONE";
    }

    public java.awt.Color getAWTColor() {
        return null;
    }


    public static final Color NONE = new Color();
    public static final Color BLACK = new RGB(java.awt.Color.BLACK.getRGB());
    public static final Color RED = new RGB(java.awt.Color.RED.getRGB());
    public static final Color GREEN = new RGB(java.awt.Color.GREEN.getRGB());
    public static final Color BLUE = new RGB(java.awt.Color.BLUE.getRGB());
    public static final Color WHITE = new RGB(java.awt.Color.WHITE.getRGB());
    public static final Color CYAN = new RGB(java.awt.Color.CYAN.getRGB());

    public static final Color DARKGRAY = new RGB(64,  64,  64);
    public static final Color GRAY = new RGB(128, 128, 128);
    public static final Color LIGHTGRAY = new RGB(192, 192, 192);
    public static final Color MAGENTA = new RGB(255, 0, 255);
    public static final Color ORANGE = new RGB(255, 200, 0);
    public static final Color PINK = new RGB(255, 175, 175);
    public static final Color YELLOW = new RGB(255, 255, 0);


    private static class RGB extends Color {
        public RGB(int rgb) {
            // The true flag keeps the alpha byte from rgb instead of forcing the color opaque.
            m_Color = new java.awt.Color(rgb, true);
        }

        public RGB(int r, int g, int b) {
            m_Color = new java.awt.Color(r, g, b);
        }

        public RGB(java.awt.Color color) {
            m_Color = color;
        }


        public String toString() {
            return "Color.RGB(" + m_Color.getRGB() + ")";
        }

        public int getRGB() {
            return m_Color.getRGB();
        }

        public java.awt.Color getAWTColor() {
            return m_Color;
        }

        private final java.awt.Color m_Color;
    }

}
