/*
 * Displays and prints the pages of a document read through IEye. Painting replays the current page
 * into GlintGraphics2D, either directly at the zoom percentage or, for bitmap zoom above 100%,
 * into an image at natural size that is then stretched. Each paint records that page's URL map,
 * and when highlighting is on the links are shaded. print and getPageFormat turn the printing
 * API's zero-based page index into the document's one-based numbers.
 */
package com.alvator.glint.viewer;

import com.alvator.glint.EyeReader;
import com.alvator.glint.IEye;
import com.alvator.glint.g2d.GlintGraphics2D;
import com.alvator.glint.g2d.URLMap;
import com.alvator.print.Printable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GlintCanvas extends ViewerCanvas implements Printable {
	public GlintCanvas() {
		// The property is read only here; if reading it is refused, highlighting stays off.
		try {
		    m_HighlightURLS = "true".equals(System.getProperty("glint.highlight.urls"));
		} catch (SecurityException e) {
		}
	}

	@Override
	public void setObject(Object o) {
		// Anything that is not an IEye throws ClassCastException; the page resets to one, but size
		// and painting wait until update is called.
		m_Eye = (IEye) o;
		m_PageNo = 1;
	}
	
	@Override
	public void read(InputStream is) throws IOException {
		m_Eye = new EyeReader(is);
		m_PageNo = 1;
	}

	public void setEye(IEye eye) {
		m_Eye = eye;
		m_PageNo = 1;
	}
	
	public IEye getEye() {
		return m_Eye;
	}
	
	public void setScrolled(boolean b) {
		m_Scrolled = b;
	}
	
	public boolean isScrolled() {
		return m_Scrolled;
	}
	
	public void setHighlightURLs(boolean b) {
		m_HighlightURLS = b;
	}
	
	public boolean isHighlightURLs() {
		return m_HighlightURLS;
	}
	
	@Override
	public int getPageCount() {
		if (m_Eye == null)
			return 0;
		else
			return m_Eye.getPageCount();
	}
	
	@Override
	public int getNumberOfPages() {
		if (m_Eye == null)
			return 0;
		else
			return m_Eye.getPageCount();
	}
	
	@Override
	public void update() {
		updateSize();
		repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (m_Eye != null) {
			Graphics2D g2 = (Graphics2D) g;
			if (m_BitmapZoom && (m_ZoomPercent > 100)) {
				// Source dimensions are divided by 20 to get pixels; a width of 12000 gives a
				// 600-pixel image, drawn 1200 pixels wide at 200%.
				int w = m_Eye.getWidth() / 20, h = m_Eye.getHeight() / 20;
				BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D gim = (Graphics2D)im.getGraphics();
				Map<RenderingHints.Key, Object> map = new HashMap<>();
				map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				gim.setRenderingHints(map);
				gim.setClip(0, 0, w, h);
				GlintGraphics2D glint = new GlintGraphics2D(gim);
				m_Eye.getResources(glint);
				m_Eye.getPage(m_PageNo, glint);
				// Replaced on every paint, so getURLMap returns the map of the page painted last.
				m_URLMap = glint.getURLMap();
				if (m_HighlightURLS)
					showURLs(gim, m_URLMap);
				glint.flush();
				gim.dispose();
				g2.drawImage(im, 0, 0, w * m_ZoomPercent / 100, h * m_ZoomPercent / 100, null);
				im.flush();
			} else if (m_Eye.getPageCount() > 0) {
				Map<RenderingHints.Key, Object> map = new HashMap<>();
				map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				g2.setRenderingHints(map);
				GlintGraphics2D glint = new GlintGraphics2D(g2, m_ZoomPercent);
				m_Eye.getResources(glint);
				m_Eye.getPage(m_PageNo, glint);
				m_URLMap = glint.getURLMap();
				if (m_HighlightURLS)
					showURLs(g2, m_URLMap);
				glint.flush();
			}
		}
	}

	@Override
    public PageFormat getPageFormat(int pageNo) {
    	// pageNo comes zero-based from the printing API, while the document counts from one.
    	IEye.PageSetup pageSetup = m_Eye.getPageSetup(pageNo + 1);
    	Paper paper = new Paper();
    	PageFormat pf = new PageFormat();
    	// Orientation 2 is treated as landscape: paper width and height are swapped and the
    	// imageable area covers the whole sheet.
    	if (pageSetup.orientation == 2) {
    		paper.setSize(pageSetup.height / 20, pageSetup.width / 20);
    		paper.setImageableArea(0, 0, pageSetup.height / 20, pageSetup.width / 20);
			pf.setOrientation(PageFormat.LANDSCAPE);
    	} else {
    		paper.setSize(pageSetup.width / 20, pageSetup.height / 20);
			paper.setImageableArea(0, 0, pageSetup.width / 20, pageSetup.height / 20);
			pf.setOrientation(PageFormat.PORTRAIT);
    	}
    	pf.setPaper(paper);
    	return pf;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageNo) {
        if ((pageNo >= 0) && (pageNo < getPageCount())) {
        	GlintGraphics2D iglint = new GlintGraphics2D((Graphics2D) g);
        	m_Eye.getResources(iglint);
        	m_Eye.getPage(pageNo + 1, iglint);
            return java.awt.print.Printable.PAGE_EXISTS;
        } else
            return java.awt.print.Printable.NO_SUCH_PAGE;
    }
	
	@Override
	public java.awt.print.Printable getPrintable(int pageNo) {
		return this;
	}

	public URLMap getURLMap() {
		return m_URLMap;
	}

	private void showURLs(final Graphics2D g2, final URLMap urlMap) {
		g2.setPaint(new Color(0x80e0e050, true));
		// URL shapes are painted at one twentieth scale, and scaling by 20 afterwards returns the
		// transform to what later drawing expects.
		g2.scale(.05, .05);
		Iterator<URLMap.URLStruct> it = urlMap.getStructIterator();
		while (it.hasNext()) {
			URLMap.URLStruct struct = it.next();
			struct.paint(g2);
		}
		g2.scale(20, 20);
	}

	private void updateSize() {
		if (m_Eye != null) {
			// The page size divided by 20 is scaled by the zoom, so 12000 units at 150% gives 900
			// pixels; without a document DEFAULT_SIZE is used.
			int width = m_Eye.getWidth() / 20, height = m_Eye.getHeight() / 20;
			width = width * m_ZoomPercent / 100;
			height = height * m_ZoomPercent / 100;
			m_Dimension = new Dimension(width, height);
		} else
			m_Dimension = DEFAULT_SIZE;
		invalidate();
		if (m_Scrolled) {
			// revalidate the container three levels up
			Container p = this.getParent();
			if (p != null)
				p = p.getParent();
			if (p != null)
				p = p.getParent();
			if (p != null)
				p.validate();
		}
	}

	private static final long serialVersionUID = 1L;

	private transient IEye m_Eye;
	private boolean m_Scrolled = true, m_HighlightURLS;
	private URLMap m_URLMap;
}
