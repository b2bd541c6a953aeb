// Stand-in for a commercial barcode engine that no registry serves: only the members that
// com.peltanor.rss.RSSExpanded uses. Own code, after the public GS1 DataBar standard.
package com.peltanor.rss;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * GS1 DataBar: the element widths of a symbol character and the painting of a module map.
 */
public class RSS extends BarCode
{
	public static final int FORMAT_EXPANDED = 0;
	public static final int FORMAT_EXPANDED_STACKED = 1;

	public int format;

	/**
	 * The widths of elements elements summing to n modules, each at most maxWidth, that have the
	 * index val among all such width sets taken in ascending order, first width first. With
	 * noNarrow 0 only the sets holding at least one one-module element count.
	 */
	protected int[] getRSSwidths(int val, int n, int elements, int maxWidth, int noNarrow)
	{
		int[] widths = new int[elements];
		boolean needNarrow = noNarrow == 0;
		for (int i = 0; i < elements; i++) {
			int w = 1;
			for (;; w++) {
				int sets = countWidths(n - w, elements - i - 1, maxWidth, needNarrow && w != 1);
				if (val < sets)
					break;
				val -= sets;
			}
			widths[i] = w;
			n -= w;
			needNarrow = needNarrow && w != 1;
		}
		return widths;
	}

	/** How many sets of k widths, each 1 to maxWidth, sum to n (with a one among them if needNarrow). */
	private static int countWidths(int n, int k, int maxWidth, boolean needNarrow)
	{
		if (k == 0)
			return n == 0 && !needNarrow ? 1 : 0;
		int sets = 0;
		for (int w = 1; w <= maxWidth && w <= n; w++)
			sets += countWidths(n - w, k - 1, maxWidth, needNarrow && w != 1);
		return sets;
	}

	/**
	 * Paints rows 0 to rows-1 of map at currentX, currentY, one module X pixels wide. Every
	 * rowCycle-th row from row 0 is a bar row barHeight high; the rows between are separator rows X
	 * high. When linked and separatorWhenLinked, separator is painted as a row X high above the
	 * symbol. Returns the painted size.
	 */
	protected Dimension renderRSS(Graphics g, int[][] map, int[] separator, boolean separatorWhenLinked,
		boolean background, int rowCycle, int rows)
	{
		int width = map[0].length * X;
		int height = 0;
		for (int r = 0; r < rows; r++)
			height += r % rowCycle == 0 ? barHeight : X;
		boolean withSeparator = linkFlag && separatorWhenLinked;
		if (withSeparator)
			height += X;

		if (background) {
			g.setColor(Color.WHITE);
			g.fillRect(currentX, currentY, width, height);
		}
		g.setColor(Color.BLACK);
		int y = currentY;
		if (withSeparator) {
			paintRow(g, separator, y, X);
			y += X;
		}
		for (int r = 0; r < rows; r++) {
			int h = r % rowCycle == 0 ? barHeight : X;
			paintRow(g, map[r], y, h);
			y += h;
		}
		return new Dimension(width, height);
	}

	private void paintRow(Graphics g, int[] row, int y, int h)
	{
		for (int i = 0; i < row.length; i++)
			if (row[i] == BLACK)
				g.fillRect(currentX + i * X, y, X, h);
	}
}
