// Stand-in for a commercial barcode engine that no registry serves: only the members that
// com.peltanor.rss.RSSExpanded uses. Own code.
package com.peltanor.rss;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The symbol settings and the module map: a symbol is laid out as rows of modules, each EMPTY,
 * WHITE or BLACK, before it is painted.
 */
public class BarCode
{
	public static final int EMPTY = -1;
	public static final int WHITE = 0;
	public static final int BLACK = 1;

	/** The symbology. */
	public int barType;
	/** The data to encode. */
	public String code = "";
	/** The text shown to a reader. */
	public String humanReadableCode = "";
	/** Data of a linked 2D component; empty when there is none. */
	public String secondaryCode = "";
	/** True when a 2D component is linked to the symbol. */
	public boolean linkFlag;
	/** Module width in pixels. */
	public int X = 1;
	/** Bar height in pixels. */
	public int barHeight;
	/** Where painting starts, in pixels. */
	public int currentX;
	public int currentY;

	public void setCode(String value)
	{
		code = value;
		humanReadableCode = value;
	}

	/**
	 * The base paints nothing; a symbology paints its symbol after calling it.
	 */
	protected Dimension paintBarcode(Graphics g) throws Exception
	{
		return new Dimension(0, 0);
	}

	/**
	 * A map of height rows by width modules, all set to value.
	 */
	protected int[][] createBarMap(int width, int height, int value)
	{
		int[][] map = new int[height][width];
		for (int[] row : map)
			java.util.Arrays.fill(row, value);
		return map;
	}

	/**
	 * Sets width modules of row y from x on to BLACK for a bar or WHITE for a space; returns width.
	 */
	public static int addBarMap(int[][] map, int x, int y, int width, boolean bar)
	{
		return addBarMap(map, x, y, width, bar, false, BLACK);
	}

	/**
	 * Sets width modules of row y to barValue for a bar or WHITE for a space, from x rightwards,
	 * or leftwards when reverse; returns width.
	 */
	public static int addBarMap(int[][] map, int x, int y, int width, boolean bar, boolean reverse, int barValue)
	{
		for (int i = 0; i < width; i++)
			map[y][reverse ? x - i : x + i] = bar ? barValue : WHITE;
		return width;
	}
}
