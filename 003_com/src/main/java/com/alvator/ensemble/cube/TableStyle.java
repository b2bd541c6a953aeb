/*
 * Interpolates header backgrounds linearly between two colours over a fixed number of levels.
 */
package com.alvator.ensemble.cube;

import java.awt.Color;

/**
 * Header colours shading from color1 at the top level to color2 at the deepest one.
 */
public class TableStyle implements ITableStyle
{
	public TableStyle(Color c1, Color c2, int depth)
	{
		m_Color1 = c1;
		m_Color2 = c2;
		m_Depth = depth;
	}

	public Color getTreeColor(int depth)
	{
		if (m_Depth <= 1 || depth <= 0)
			return m_Color1;
		if (depth >= m_Depth - 1)
			return m_Color2;
		// With depth 5 and level 2, f is 2/4 = 0.5, so red going from 0 to 255 gives round(127.5)
		// = 128.
		float f = depth / (float) (m_Depth - 1);
		return new Color(
			blend(m_Color1.getRed(), m_Color2.getRed(), f),
			blend(m_Color1.getGreen(), m_Color2.getGreen(), f),
			blend(m_Color1.getBlue(), m_Color2.getBlue(), f));
	}

	private static int blend(int a, int b, float f)
	{
		return Math.round(a + (b - a) * f);
	}

	private Color m_Color1;
	private Color m_Color2;
	private int m_Depth;
}
