package com.alvator.glint.print;

import com.alvator.glint.EyeReader;
import com.alvator.glint.IEye;
import com.alvator.glint.g2d.GlintGraphics2D;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlintPrintable implements Printable, Pageable {
	private IEye m_Eye;
	private Dimension m_PhysicalPageSize;

	/**
	 * The file stream is closed once EyeReader has been built, even when it throws; the
	 * InputStream constructor leaves closing to the caller.
	 */
	public GlintPrintable(File glint) throws IOException {
		FileInputStream fis = new FileInputStream(glint);
		try {
			m_Eye = new EyeReader(fis);
		} finally {
			fis.close();
		}
	}
	
	public GlintPrintable(InputStream is) throws IOException {
		m_Eye = new EyeReader(is);
	}

	public GlintPrintable(IEye eye) {
		m_Eye = eye;
	}
	
	/**
	 * Sets the physical size of the (printer) page.  If the physical page size
	 * is known it is possible to scale the printed page such that it fills the
	 * physical page (scale up) or such that it fits inside the physical page
	 * (scale down).
	 * <p>
	 * When set, getPageFormat returns a page format scaled to the physical
	 * page size, and print computes a matching zoom.
	 * 
	 * @param physicalPageSizeOrNull physical page size, or null to use the
	 *        original page size
	 */
	public void setPhysicalPageSize(final Dimension physicalPageSizeOrNull) {
		m_PhysicalPageSize = physicalPageSizeOrNull;
	}
	
	public int getNumberOfPages() {
		if (m_Eye == null)
			return 0;
		return m_Eye.getPageCount();
	}

	public int print(Graphics g, PageFormat pf, int pageNo) {
		int rc;
		// Page indexes outside 0 to count-1 answer NO_SUCH_PAGE, which tells the print system the
		// job has ended.
		if ((pageNo < 0) || (pageNo >= m_Eye.getPageCount()))
			rc = Printable.NO_SUCH_PAGE;
		else {
			double zoomPercent = 100.0;
			
			// If we have a target printer size, use that to compute a zoom
			if (m_PhysicalPageSize != null) {
				// IEye pages are numbered from 1, while the print system counts from 0.
				IEye.PageSetup pageSetup = m_Eye.getPageSetup(pageNo + 1);
				PageFormat original = PrinterUtil.getPageFormat(pageSetup);
				
				double wRatio = pf.getWidth() / original.getWidth();
				double hRatio = pf.getHeight() / original.getHeight();
				
				// The smaller ratio keeps the whole page inside pf. A 612-point page on a
				// 595-point scaled format gives about 97%.
				zoomPercent = Math.min(wRatio, hRatio) * 100.0;
			}
			
			// Each call builds a fresh graphics wrapper, so resources are handed over again for
			// every page.
			GlintGraphics2D iglint = new GlintGraphics2D((Graphics2D)g, zoomPercent);
			m_Eye.getResources(iglint);
			m_Eye.getPage(pageNo + 1, iglint);
			rc = Printable.PAGE_EXISTS;
		}
		return rc;
	}

	public PageFormat getPageFormat(int pageNo) {
		IEye.PageSetup pageSetup = m_Eye.getPageSetup(pageNo + 1);
		
		// If we do not have a target printer size, use the original size
		if (m_PhysicalPageSize == null) {
			return PrinterUtil.getPageFormat(pageSetup);
		} else {
			return PrinterUtil.getScaledPageFormat(pageSetup, m_PhysicalPageSize);
		}
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// One instance serves every page; print picks the page by its index.
		if ((pageIndex >= 0) && (pageIndex < m_Eye.getPageCount()))
			return this;

		throw new IndexOutOfBoundsException();
	}
}
