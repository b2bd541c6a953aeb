/*
 * Returns the same color for every tree depth, fixed at construction.
 */
package com.alvator.ensemble.cube;

import java.awt.Color;

public class FixedTableStyle implements ITableStyle
{
	public FixedTableStyle(Color color)
	{
		m_Color = color;
	}
	
	public Color getTreeColor(int depth)
	{
		return m_Color;
	}

	private Color m_Color;
}
