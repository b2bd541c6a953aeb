/*
 * Base class for paged viewer components. It keeps the one-based page number, zoom percentage,
 * bitmap-zoom flag, background paint and a fixed size in m_Dimension, and notifies change
 * listeners when the page moves. Subclasses supply getPageCount, reading and painting, and set
 * m_Dimension, which is returned as preferred, minimum and maximum size so layouts give the
 * component exactly that size.
 */
package com.alvator.glint.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ViewerCanvas extends JComponent implements IViewerCanvas, Zoomable, Serializable {
	public ViewerCanvas() {
	}

	@Override
	public void addChangeListener(ChangeListener cl) {
		// The list is created on first registration; fireChanged does nothing until then.
		if (m_Listeners == null)
			m_Listeners = new ArrayList<>();
		m_Listeners.add(cl);
	}
	
	@Override
	public void removeChangeListener(ChangeListener cl) {
		if (m_Listeners != null)
			m_Listeners.remove(cl);
	}
	
	/**
	 * Note does not call update()
	 */
	@Override
	public abstract void setObject(Object o);
	
	@Override
	public abstract void read(InputStream is) throws IOException;
	
	@Override
	public abstract void update();
	
	@Override
	public abstract int getPageCount();

	@Override
	public void read(File f) throws IOException {
		FileInputStream fis = null;
		try {
			read(fis = new FileInputStream(f));
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	@Override
	public void setZoomPercent(int zoom) {
		m_ZoomPercent = zoom;
	}
	
	@Override
	public int getZoomPercent() {
		return m_ZoomPercent;
	}
	
	@Override
	public void setBitmapZoom(boolean b) {
		m_BitmapZoom = b;
	}
	
	@Override
	public boolean isBitmapZoom() {
		return m_BitmapZoom;
	}
	
	public void setBackgroundColor(Paint c) {
		m_BackgroundColor = c;
	}
	
	public Paint getBackgroundColor() {
		return m_BackgroundColor;
	}
	
	/** Pagination starts at one not zero! */
	@Override
	public void setPageNo(int no) {
		// Unlike gotoPage, the number is not range-checked and no repaint is requested; listeners
		// are still notified.
		m_PageNo = no;
		fireChanged();
	}
	
	/** Pagination starts at one not zero! */
	@Override
	public int getPageNo() {
		return m_PageNo;
	}

	@Override
	public Dimension getPreferredSize() {
		return m_Dimension;
	}

	@Override
	public Dimension getMinimumSize() {
		return m_Dimension;
	}

	@Override
	public Dimension getMaximumSize() {
		return m_Dimension;
	}

	@Override
	public JComponent getCanvasComponent() {
		return this;
	}

	@Override
	public void paintComponent(Graphics g) {
		if (m_BackgroundColor != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(m_BackgroundColor);
			// Fills only the current clip; with a null background nothing is painted here.
			g2.fill(g2.getClip());
		}
	}
	
	@Override
	public void first() {
		m_PageNo = 1;
		repaint();
		fireChanged();
	}

	@Override
	public boolean previous() {
		if (m_PageNo > 1) {
			--m_PageNo; 
			repaint();
			fireChanged();
			return true;
		}
		return false;
	}

	@Override
	public boolean next() {
		// Navigation stays within 1..getPageCount; at either end it returns false and fires no
		// event.
		if (m_PageNo < getPageCount()) {
			++m_PageNo; 
			repaint(); 
			fireChanged();
			return true;
		}
		return false;
	}

	@Override
	public void last() {
		// With an empty document getPageCount is 0, so the page number becomes 0.
		m_PageNo = getPageCount();
		repaint();
		fireChanged();
	}

	@Override
	public boolean gotoPage(int no) {
		if ((no >= 1) && (no <= getPageCount())) {
			m_PageNo = no;
			repaint();
			fireChanged();
			return true;
		}
		return false;
	}

	protected void fireChanged() {
		if (m_Listeners != null) {
			Iterator<ChangeListener> it = m_Listeners.iterator();
			while (it.hasNext())
				it.next().stateChanged(m_ChangeEvent);
		}
	}

	/**
	 * Shared instance used as the size whenever no page size has been computed.
	 */
	protected static final Dimension DEFAULT_SIZE = new Dimension(700, 800);
	
	protected Dimension m_Dimension = DEFAULT_SIZE;
	protected int m_PageNo = 1, m_ZoomPercent = 100;
	protected boolean m_BitmapZoom;
	protected List<ChangeListener> m_Listeners;
	
	private ChangeEvent m_ChangeEvent = new ChangeEvent(this);
	private Paint m_BackgroundColor = Color.gray;
}
