/*
 * Prints a JTable over as many pages as it needs by cutting it into tiles. On the first print
 * call, init lays out the pages, moving across column bands and then down to the next row band,
 * with each Page working out how many columns and rows fit the imageable area. Every page is drawn
 * by shifting and clipping the Graphics so that painting the whole header and table shows only
 * that tile, followed by a centred page number. Column and row counts are read once in the
 * constructor.
 */
package com.alvator.ensemble.util;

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

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TablePrinter implements Printable {

    private static final int FOOTER_HEIGHT = 15;
    
    private static final Font FOOTER_FONT = 
        new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    JTable m_Table;
    JTableHeader m_Header;
    TableColumnModel m_ColModel;
    int m_ColCount;
    int m_RowCount;
    
    /**
     * Pages are laid out once from the first PageFormat and reused for every later call, whatever
     * format those calls pass.
     */
    boolean m_Initialized;
    List<Page> m_Pages;
    
    public TablePrinter(JTable table) {
        
        m_Table = table;
        m_Header = m_Table.getTableHeader();
        m_ColModel = m_Header.getColumnModel();
        m_ColCount = m_Table.getColumnCount();
        m_RowCount = m_Table.getRowCount();
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        
        if (!m_Initialized) {
            
            init(pageFormat);
        }
        
        // Page indices run across the columns of a row band first, then down to the next band.
        if (pageIndex < 0 || pageIndex >= m_Pages.size()) {

            // if no more pages are available
            return NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D)g;
        Page p = m_Pages.get(pageIndex);
        printHeader(pageFormat, g2, p);
        printSheet(pageFormat, g2, p);
        printFooter(pageFormat, pageIndex, g2);
        
        return PAGE_EXISTS;               
    }
    
    private void printHeader(
            PageFormat pageFormat, Graphics2D g2, Page p) {

        if (p.hasColHeader()) {
            
            double x = pageFormat.getImageableX();
            double y = pageFormat.getImageableY();             
            
            int startX = getColOffset(p.getStartCol());
            int stopX = getColOffset(p.getEndCol());            
 
            // Shifting the origin left by startX puts column startCol at the page edge; the clip
            // hides the columns to either side.
            g2.translate(x, y);
             
            g2.translate(-startX, 0);
            Shape oldClip = g2.getClip();
            g2.setClip(new Rectangle(startX, 0,
                    (stopX-startX)-1, m_Header.getHeight()-1));             
            
            m_Header.paint(g2);
            
            g2.setClip(oldClip);
            g2.translate(startX, 0);
            g2.translate(-x, -y);
        }
    }

    private void printSheet(
            PageFormat pageFormat, Graphics2D g2, Page p) {

        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();             
        
        int startX = getColOffset(p.getStartCol());
        int stopX = getColOffset(p.getEndCol());
        int startY = getRowOffset(p.getStartRow());
        int stopY = getRowOffset(p.getEndRow());
        
        // Only tiles of the first row band carry the header, so the table is pushed down by its
        // height there.
        if (p.hasColHeader()) {
            
            y += m_Header.getHeight();
        }
 
        g2.translate(x, y);
         
        // With the origin moved up and left, row startRow and column startCol land at the top
        // left, and the clip keeps rows and columns of other tiles off this page.
        g2.translate(-startX, -startY);
        Shape oldClip = g2.getClip();
        g2.setClip(new Rectangle(startX, startY, 
                stopX-startX, stopY-startY));             
        
        m_Table.paint(g2);
        
        g2.setClip(oldClip);
        g2.translate(startX, startY);
        g2.translate(-x, -y);
    }
    
    private void printFooter(
            PageFormat pageFormat, int pageIndex, 
            Graphics2D g2) {
        
        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
        double width = pageFormat.getImageableWidth();
        double height = pageFormat.getImageableHeight();
        
        String txt = I18NUtil.getString(I18N.ENSEMBLE, 
                "Printer.PageNumber", pageIndex+1);
        
        g2.setFont(FOOTER_FONT);
        FontMetrics fm = g2.getFontMetrics();
        // The page number is centred: with width 468 and text 40 wide, it starts at x + 214.
        int tx = (int)(x + (width-fm.stringWidth(txt))/2);
        // The baseline sits one descent above the bottom, inside the strip that calcEnds reserves
        // as FOOTER_HEIGHT.
        int ty = (int)(y + height - fm.getDescent());               
        
        g2.drawString(txt, tx, ty);
    }
    
    protected void init(PageFormat pageFormat) {
        
        m_Initialized = true;
        m_Pages = new ArrayList<Page>();
        
        int col = 0;
        int row = 0;
        Page p;
        
        while (true) {
            
            p = new Page(col, row);
            p.calcEnds(pageFormat);
            m_Pages.add(p);
            
            // Example: with five columns and a first page ending at column 3, the next page starts
            // at column 3. When a page ends at column 5 the band is done, col resets to 0 and row
            // moves to that page's end row.
            col = p.getEndCol();
            if (col == m_ColCount) {
                
                col = 0;
                row = p.getEndRow();
                // Each page takes at least one column and one row, so the loop always moves
                // forward and stops once the row bands reach the row count.
                if (row >= m_RowCount) {
                    
                    break;
                }
            }
        }
    }
       
    /**
     * Sums the widths of the columns before idx in column model order. Widths 50, 80, 60 give 130
     * for idx 2, and idx equal to the column count gives the full width.
     */
    protected int getColOffset(int idx) {
        
        int offset = 0;
        
        for (int i=0; i<idx; i++) {
            
            TableColumn col = m_ColModel.getColumn(i);
            offset += col.getWidth();
        }
        
        return offset;
    }

    /**
     * Rows are summed one by one because each row may have its own height.
     */
    protected int getRowOffset(int idx) {
        
        int offset = 0;
        
        for (int i=0; i<idx; i++) {
            
            offset += m_Table.getRowHeight(i);
        }
        
        return offset;
    }    
    
    private class Page {
        
        private boolean m_HasColHeader;
        private int m_StartCol;
        private int m_EndCol;
        private int m_StartRow;
        private int m_EndRow;
        
        public Page(int startCol, int startRow) {

            m_HasColHeader = (startRow == 0);
            m_StartCol = startCol;
            m_StartRow = startRow;
        }
        
        public int getEndCol() {
            
            return m_EndCol;
        }

        public int getEndRow() {
            
            return m_EndRow;
        }        

        public int getStartCol() {
            
            return m_StartCol;
        }

        public int getStartRow() {
            
            return m_StartRow;
        }

        public boolean hasColHeader() {
            
            return m_HasColHeader;
        }

        /**
         * Sets the exclusive ends of this tile. The first column and row are always taken even if
         * too large, then more are added while space remains. With imageable width 400 and columns
         * 150 wide, the space left goes 250, then 100, then -50, so the tile holds columns
         * startCol and startCol+1.
         */
        public void calcEnds(PageFormat pf) {
            
            double width = pf.getImageableWidth();
            m_EndCol = m_StartCol;
            TableColumn col = m_ColModel.getColumn(m_EndCol++);
            width -= col.getWidth();
            
            while (m_EndCol < m_ColCount) {
                
                col = m_ColModel.getColumn(m_EndCol);
                width -= col.getWidth();
                if (width < 0) {
                    
                    break;
                }
                
                m_EndCol++;
            }
            
            double height = pf.getImageableHeight();
            // Room is reserved for the footer, and for the header on the first row band, before
            // rows are fitted.
            height -= FOOTER_HEIGHT;
            if (m_HasColHeader) {
                
                height -= m_Header.getHeight();
            }            
            m_EndRow = m_StartRow;
            height -= m_Table.getRowHeight(m_EndRow++);
            
            while (m_EndRow < m_RowCount) {
                
                height -= m_Table.getRowHeight(m_EndRow);
                if (height < 0) {
                    
                    break;
                }
                
                m_EndRow++;
            }
        }
    }
}
