package com.alvator.ensemble.cube;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts and colours of one header (rows or columns) of the cube viewer.
 */
public interface IStyleCallback
{
	public Font getFont();

	public Color getFontColor();

	public Color getColor1();

	public Color getColor2();

	public Color getMeasureBackground();

	public int getLineHeight();
}
