package com.alvator.ensemble.cube;

import java.awt.Color;

/**
 * The background of a header cell by its depth in the header tree.
 */
public interface ITableStyle
{
	public Color getTreeColor(int depth);
}
