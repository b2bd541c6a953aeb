package com.alvator.glint;

public class Pen {
	public static final byte STYLE_NONE = 0;
	public static final byte STYLE_SOLID = 1;
	public static final byte STYLE_DASHED = 2;
	public static final byte STYLE_DOTTED = 3;
	public static final byte STYLE_DOUBLE = 4;
	public static final byte STYLE_GROOVE = 5; 
	public static final byte STYLE_RIDGE = 6;
	public static final byte STYLE_INSET = 7;
	public static final byte STYLE_OUTSET = 8;
	public static final byte STYLE_DOTDASH = 9;
	public static final byte STYLE_DOTDOTDASH = 10;
	public static final byte STYLE_WAVE = 11;
	
	/** Sample value for no pen at all */
	public static final Pen NONE = new Pen(Color.NONE, 0, 0);

	/** 
	 * Instantiates a solid pen.
	 * @param color desired color
	 * @param width desired pen width, in Glint coordinates
	 * @return instantiated pen, or Pen.NONE if color == Color.NONE;
	 */
	public static Pen newInstance(Color color, int width) {
		return newInstance(color, width, STYLE_SOLID);
	}

	/** 
	 * Instantiates a pen.
	 * @param color desired color
	 * @param width desired pen width, in Glint coordinates
	 * @param style pen style
	 * @return instantiated pen, or Pen.NONE if color == Color.NONE or style == STYLE_NONE;
	 */
	public static Pen newInstance(Color color, int width, int style) {
		// The width is not checked on this path, so even a negative width yields NONE here without
		// throwing.
		if (color == Color.NONE || style == STYLE_NONE) 
			return NONE;
		return new Pen(color, width, style);
	}
	
	protected Pen(Color color, int width, int style) {
		// The width is stored as a short, so it must lie in 0..32767.
		if (width < 0) {
			throw new IllegalArgumentException("Negative width: " + width);
		}
		if (width > Short.MAX_VALUE) {
			throw new IllegalArgumentException("Width too large: " + width);
		}

		m_Color = color;
		m_Width = (short) width;
		// The style is narrowed to a byte. The STYLE_ codes (0..11) survive unchanged.
		m_Style = (byte) style;
	}
	
	/**
	 * Retrieve pen color
	 * @return color of pen, possibly Color.NONE
	 */
	public Color getColor() { return m_Color; }

	/**
	 * Retrieve pen width
	 * @return width of pen in Glint coordinates.
	 */
	public short getWidth() { return m_Width; }
	
	/** Retrieve pen style
	 *  @return STYLE_xxx code
	 */
	public byte getStyle() { return m_Style; }
	
	private final Color m_Color;
	private final short m_Width;
	private final byte m_Style;
}
