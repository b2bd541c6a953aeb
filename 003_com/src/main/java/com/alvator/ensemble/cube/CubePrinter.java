/*
 * Prints a data sheet with its column and row headers over as many pages as needed. On the first
 * print call, the sheet is cut into Page tiles. Tiles run left to right across all columns, then
 * down by bands of rows. Each tile holds a half-open column and row range. It also records whether
 * it carries the column header (first band) or the row header (first column). For each page, the
 * headers and the matching slice of the sheet are painted by shifting the origin and clipping, and
 * a centred page number is added.
 */
package com.alvator.ensemble.cube;

import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

public class CubePrinter implements Printable {

	/**
	 * Column and row counts are read only once, here, and the page layout keeps using them.
	 */
	public CubePrinter(DataSheet sheet)	{
		m_Sheet = sheet;
		m_ColHeader = m_Sheet.getColumnHeader();
		m_RowHeader = m_Sheet.getRowHeader();
		m_ColCount = m_ColHeader.getColumnCount();
		m_RowCount = m_RowHeader.getRowCount();
	}
		
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException 	{
		// The layout is built from the first PageFormat passed, and later calls reuse it even if a
		// different format is given.
		if (!m_Initialized)	init(pageFormat);
		if (pageIndex >= 0 && pageIndex < m_Pages.size()) {
			Graphics2D g2 = (Graphics2D)g;
			Page p = m_Pages.get(pageIndex);
			
			printColHeader(pageFormat, g2, p);
			printRowHeader(pageFormat, g2, p);
			printSheet(pageFormat, g2, p);			
			printFooter(pageFormat, pageIndex, g2);
			
			return Printable.PAGE_EXISTS;
		}
		return Printable.NO_SUCH_PAGE;
	}
	
	private void printColHeader(PageFormat pageFormat, Graphics2D g2, Page p)	{
		if (p.hasColHeader()) {
			double x = pageFormat.getImageableX();
			double y = pageFormat.getImageableY();
			// These are the pixel offsets of the page's first column and of the column just past
			// its end, so stopX-startX is the width of the page's columns.
			int startX = getColOffset(p.getStartCol());
			int stopX = getColOffset(p.getEndCol());
			if (p.hasRowHeader())	x += m_RowHeader.getWidth();
		
			g2.translate(x, y);
			// Shifting left by startX puts column startCol at the left edge; the whole header is
			// painted, and the clip keeps only this page's columns.
			g2.translate(-startX, 0);

			Shape shape = g2.getClip();
			g2.setClip(new Rectangle(startX, 0, stopX-startX-1, m_ColHeader.getHeight()-1));
			m_ColHeader.paint(g2);
			g2.setClip(shape);
	
			g2.translate(startX, 0);
			g2.translate(-x, -y);
		}
	}
	
	private void printRowHeader(PageFormat pageFormat, Graphics2D g2, Page p) {
		if (p.hasRowHeader())	{
			double x = pageFormat.getImageableX();
			double y = pageFormat.getImageableY();
			int startY = getRowOffset(p.getStartRow());
			int stopY = getRowOffset(p.getEndRow());
			if (p.hasColHeader())	y += m_ColHeader.getHeight();

			g2.translate(x, y);
			g2.translate(0, -startY);
		
			Shape shape = g2.getClip();
			g2.setClip(new Rectangle(0, startY, m_RowHeader.getWidth()-1, stopY-startY-1));
			m_RowHeader.paint(g2);
			g2.setClip(shape);
			
			g2.translate(0, startY);
			g2.translate(-x, -y);
		}
	}
	
	private void printSheet(PageFormat pageFormat, Graphics2D g2, Page p)	{
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		int startX = getColOffset(p.getStartCol());
		int stopX = getColOffset(p.getEndCol());
		int startY = getRowOffset(p.getStartRow());
		int stopY = getRowOffset(p.getEndRow());
		if (p.hasRowHeader())	x += m_RowHeader.getWidth();
		if (p.hasColHeader())	y += m_ColHeader.getHeight();
		
		g2.translate(x, y);
		// After this shift, sheet point (startX, startY) lands at the top left of the data area,
		// beside and below whichever headers the page carries.
		g2.translate(-startX, -startY);
		
		Shape shape = g2.getClip();
		g2.setClip(new Rectangle(startX, startY, stopX-startX, stopY-startY));
		m_Sheet.paint(g2);
		g2.setClip(shape);

		g2.translate(startX, startY);
		g2.translate(-x, -y);
	}

	private void printFooter(PageFormat pageFormat, int pageIndex, Graphics2D g2)	{
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		double width = pageFormat.getImageableWidth();
		double height = pageFormat.getImageableHeight();
		
		String txt = I18NUtil.getString(I18N.ENSEMBLE, "Printer.PageNumber", (pageIndex + 1));
		g2.setFont(FOOTER_FONT);
		FontMetrics fm = g2.getFontMetrics();
		int tx = (int)(x + (width - fm.stringWidth(txt)) / 2);
		// The baseline sits one descent above the bottom of the imageable area, inside the
		// FOOTER_HEIGHT strip that calcEnds keeps free.
		int ty = (int)(y + height - fm.getDescent());
		g2.drawString(txt, tx, ty);
	}
	
	protected void init(PageFormat pageFormat) 	{
		m_Initialized = true;
		m_Pages = new ArrayList<Page>();

		int col = 0;
		int row = 0;
		
		// pages run across all columns first, then down to the next band of rows
		while (true) {
			Page p = new Page(col, row);
			p.calcEnds(pageFormat);
			m_Pages.add(p);
			col = p.getEndCol();
			// The loop ends because calcEnds always advances by at least one column and one row.
			if (col == m_ColCount) {
				col = 0;
				// Every tile in a band gets the same end row, because the height left for rows
				// depends only on the start row.
				row = p.getEndRow();
				if (row == m_RowCount)	break;
			}
		}
	}
	
	/**
	 * This sums the widths of columns 0 to idx-1; for example, widths 80, 60 and 70 give 140 for
	 * idx 2.
	 */
	protected int getColOffset(int idx) {
		int offset = 0;
		for (int i = 0; i < idx; ++i) {
			offset += m_ColHeader.getColumnWidth(i);
		}
		return offset;
	}

	protected int getRowOffset(int idx) {
		int offset = 0;
		for (int i = 0; i < idx; ++i) {
			offset += m_RowHeader.getRowHeight(i);
		}
		return offset;
	}

	
	private class Page {

		public Page(int startCol, int startRow) {
			// Only tiles in the first band get the column header, and only tiles in the first
			// column get the row header.
			m_HasColHeader = (startRow == 0);
			m_HasRowHeader = (startCol == 0);
			m_StartCol = startCol;
			m_StartRow = startRow;
		}
		
		public int getEndCol() { return m_EndCol; }
		public int getEndRow() { return m_EndRow; }
		public int getStartCol() { return m_StartCol; }
		public int getStartRow() { return m_StartRow; }
		
		public boolean hasColHeader() { return m_HasColHeader; }
		public boolean hasRowHeader() { return m_HasRowHeader; }

		// each page always takes at least one column and one row
		public void calcEnds(PageFormat pf) {
			double width = pf.getImageableWidth();
			
			if (m_HasRowHeader)	width -= m_RowHeader.getWidth();
			// The start column is always taken, even when it is too wide, and the end is
			// exclusive. Say 400 is left after a 100 row header, with columns of 150 from 0. The
			// width then drops to 250, then 100, then -50 at column 2, so m_EndCol is 2. A column
			// that leaves exactly 0 still fits.
			for (m_EndCol = m_StartCol, width -= m_ColHeader.getColumnWidth(m_EndCol++); m_EndCol < m_ColCount; ++m_EndCol) {
				width -= m_ColHeader.getColumnWidth(m_EndCol);
				if (width < 0)	break;
			}
		
			double height = pf.getImageableHeight() - FOOTER_HEIGHT;
			if (m_HasColHeader)	height -= m_ColHeader.getHeight();
		
			// Rows follow the same rule as columns: the first row is always included, and m_EndRow
			// is exclusive.
			for (m_EndRow = m_StartRow, height -= m_RowHeader.getRowHeight(m_EndRow++); m_EndRow < m_RowCount; ++m_EndRow) {
				height -= m_RowHeader.getRowHeight(m_EndRow);
				if (height < 0)	break;
			}
		}
		
		private boolean m_HasColHeader;
		private boolean m_HasRowHeader;

		private int m_StartCol;
		private int m_EndCol;
		private int m_StartRow;
		private int m_EndRow;
	}

	private static final int FOOTER_HEIGHT = 15;
	private static final Font FOOTER_FONT = new Font("SansSerif", Font.PLAIN, 12);

	DataSheet m_Sheet;
	ColumnHeader2 m_ColHeader;
	RowHeader2 m_RowHeader;
	int m_ColCount;
	int m_RowCount;
	
	/**
	 * init sets this flag; m_Pages stays null until the first print call.
	 */
	boolean m_Initialized;
	List<Page> m_Pages;
}
