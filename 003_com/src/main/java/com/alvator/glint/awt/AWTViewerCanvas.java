/*
 * Base component for the document viewers: it holds the 1-based current page, the zoom percentage,
 * the bitmap zoom flag and a fixed display size. Reading, page counting and size updates are left
 * to subclasses. The navigation methods move the page within 1 to getPageCount, repaint, and
 * notify registered ChangeListeners through one shared ChangeEvent.
 */
package com.alvator.glint.awt;

import com.alvator.glint.viewer.Zoomable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AWTViewerCanvas
	extends Component
	implements IViewerCanvas, Zoomable, Serializable
{
	public void addChangeListener(ChangeListener cl)
	{
		// The listener list is created on first registration, and fireChanged does nothing while
		// it is null.
		if( m_Listeners == null) m_Listeners = new ArrayList<ChangeListener>();
		m_Listeners.add(cl);
	}
	
	public void removeChangeListener(ChangeListener cl)
	{
		if( m_Listeners != null) m_Listeners.remove(cl);
	} 
	   
	public abstract void setObject(Object data);
   	
	public abstract void read(InputStream is) throws IOException;
    
 	public abstract void update();
   	
    public abstract int getPageCount();
    
	public abstract String getStatus();
    
	public void read(File file) throws IOException
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			read(fis);
		}
		finally
		{
			// The stream is closed even when read fails, and an error from closing is dropped, so
			// any error thrown comes from read.
			if( fis != null ) try { fis.close(); } catch( IOException e ) {}
		}
	}
		
  	public void setZoomPercent(int value)
	{
		m_ZoomPercent = value;
	}

	public int getZoomPercent()
	{
		return m_ZoomPercent;
	}

	public void setBitmapZoom(boolean flag)
	{
		m_BitmapZoom = flag;
	}

	public boolean isBitmapZoom()
	{
		return m_BitmapZoom;
	}
	
	public void setBackgroundColor(Color c)
	{
		m_BackgroundColor = c;
	}
	
	public Color getBackgroundColor()
	{
		return m_BackgroundColor;
	}
	
    public void setPageNo(int no)
    {
		m_PageNo = no;
		fireChanged();
	}

    public int getPageNo()
    {
		return m_PageNo;
	}
    
    /**
     * Preferred, minimum and maximum sizes all return m_Dimension, so layouts give the component
     * exactly the size subclasses compute.
     */
    @Override
	public Dimension getPreferredSize()
	{
		return m_Dimension;
	}

	@Override
	public Dimension getMinimumSize()
	{
		return m_Dimension;
	}

	@Override
	public Dimension getMaximumSize()
	{
		return m_Dimension;
	}

    public Component getCanvasComponent()
    {
		return this;
	}

    /**
     * Fills the whole component with the background colour; subclasses call this first and draw
     * the page over it.
     */
    public void paint(Graphics g)
    {
    	Dimension sz = getSize();
    	g.setColor(m_BackgroundColor);
    	g.fillRect(0, 0 , sz.width, sz.height);
	}
	
	public void first()
	{
		m_PageNo = 1;
		repaint();
		fireChanged();
	}
		
	public boolean previous()
	{
		if( m_PageNo > 1 )
		{
			m_PageNo--;
			repaint();
			fireChanged();
			return true;
		}
		return false;
	}
		
	/**
	 * Advances only while the page is below the count, so with 0 pages it stays put and returns
	 * false.
	 */
	public boolean next()
	{
		if( m_PageNo < getPageCount() )
		{
			m_PageNo++;
			repaint();
			fireChanged();
			return true;
		}
		return false;
	}

	public void last()
	{
		m_PageNo = getPageCount();
		repaint();
	}

	public boolean gotoPage(int index)
	{
		// The index is 1-based. Anything outside 1 to getPageCount, such as 0 or 6 for 5 pages, is
		// refused without a repaint.
		if( index >= 1 && index <= getPageCount() )
		{
			m_PageNo = index;
			repaint();
			fireChanged();
			return true;
		}
		return false;
	}
	
	protected void fireChanged()
	{
		if( m_Listeners != null )
		{
			for( ChangeListener cl : m_Listeners )
			{
				cl.stateChanged(m_ChangeEvent);
			}
		}
	}

	protected Dimension	m_Dimension = DEFAULT_SIZE;
	protected int		m_PageNo = 1;
	protected int		m_ZoomPercent = 100;
	protected boolean	m_BitmapZoom;
	protected List<ChangeListener> m_Listeners;
	
	protected static final Dimension DEFAULT_SIZE = new Dimension(700, 800);
	
	private ChangeEvent m_ChangeEvent = new ChangeEvent(this);
	private Color m_BackgroundColor = Color.gray;
}
