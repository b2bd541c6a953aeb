/*
 * Displays and prints the pages of an IEye document on an AWT component. The document arrives
 * through read, setObject or setEye. paint then replays the resources and the current page into a
 * GlintGraphics2D. That drawing is either scaled directly by the zoom, or, with bitmap zoom above
 * 100%, drawn into an image at base size and stretched. The URL map collected during each paint is
 * kept for getURLMap and can be highlighted over the page.
 */
package com.alvator.glint.awt;

import com.alvator.glint.EyeReader;
import com.alvator.glint.IEye;
import com.alvator.glint.g2d.GlintGraphics2D;
import com.alvator.glint.g2d.URLMap;
import com.alvator.print.Printable;
import com.alvator.util.StrBuffer;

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

public class AWTGlintCanvas extends AWTViewerCanvas implements Printable
{
	public AWTGlintCanvas()
	{
    	try
		{
        	// Highlighting starts on only when the property is exactly "true". If the security
        	// manager forbids reading properties, the flag keeps its default of false.
        	m_HighlightURLS = "true".equals(System.getProperty("glint.highlight.urls"));
		}
		catch (SecurityException e)
		{
			// Can't see system properties
		}
	}
	
    public void setObject(Object data)
    {
		m_Eye = (IEye)data;
	}
    
    public void read(InputStream is) throws IOException
    {
		// Reading a new document resets the view to the first page, while setObject and setEye
		// leave the page number as it was.
		m_PageNo = 1;
		m_Eye = new EyeReader(is);
	}
    
   	public void setEye(IEye value)
   	{
		m_Eye = value;
	}
  
   	public IEye getEye()
   	{
   		return m_Eye;
   	}
  
	public void setScrolled(boolean flag)
	{
		m_Scrolled = flag;
	}

	public boolean isScrolled()
	{
		return m_Scrolled;
	}

	public void setHighlightURLs(boolean flag)
	{
		m_HighlightURLS = flag;
	}

	public boolean isHighlightURLs()
	{
		return m_HighlightURLS;
	}
	
    public int getPageCount()
    {
		if( m_Eye == null ) return 0;
		return m_Eye.getPageCount();
	}

    public int getNumberOfPages()
    {
		if( m_Eye == null ) return 0;
		return m_Eye.getPageCount();
	}

    public void update()
    {
		updateSize();
    	repaint();
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		if( m_Eye == null ) return;
		
  		Graphics2D g2 = (Graphics2D)g;
   		// This path renders at base size (document width and height divided by 20) into an
   		// offscreen image, then stretches it. For example, a 12000 by 16000 document gives a 600
   		// by 800 image drawn at 1200 by 1600 for 200%.
   		if( m_BitmapZoom && m_ZoomPercent > 100 )
		{
			int w = m_Eye.getWidth() / 20;
			int h = m_Eye.getHeight() / 20;
			BufferedImage im =
				new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D gim = (Graphics2D)im.getGraphics();
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			gim.setRenderingHints(map);
			gim.setClip(0, 0, w, h);
			GlintGraphics2D glint = new GlintGraphics2D(gim);
			m_Eye.getResources(glint);
			m_Eye.getPage(m_PageNo, glint);
			m_URLMap = glint.getURLMap();
			// The highlight is painted into the image before it is drawn, so it is stretched
			// together with the page.
			if( m_HighlightURLS ) showURLs(gim, m_URLMap);
			glint.flush();
			gim.dispose();
			g2.drawImage(
				im,
				0, 0,
				w * m_ZoomPercent / 100,
				h * m_ZoomPercent / 100,
				null);
			im.flush();
		}
		else if( m_Eye.getPageCount() > 0 )
		{
      		Map<Object, Object> map = new HashMap<Object, Object>();
      		map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      		map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      		g2.setRenderingHints(map);
   			GlintGraphics2D glint = new GlintGraphics2D(g2, m_ZoomPercent);
			m_Eye.getResources(glint);
			m_Eye.getPage(m_PageNo, glint);
			m_URLMap = glint.getURLMap();
	   		if( m_HighlightURLS ) showURLs(g2, m_URLMap);
			glint.flush();
	   	}
	}
	
    public PageFormat getPageFormat(int pageNo)
    {
        // The printing API counts pages from 0 and the document counts from 1, hence the offset.
        // In landscape the paper is sized with width and height swapped, and the format's
        // orientation rotates it back.
        IEye.PageSetup pageSetup = m_Eye.getPageSetup(pageNo + 1);
        Paper paper = new Paper();
        PageFormat pf = new PageFormat();
        // orientation 2 is landscape
        if( pageSetup.orientation == 2 )
        {
        	paper.setSize(pageSetup.height / 20, pageSetup.width / 20);
        	paper.setImageableArea(0, 0, pageSetup.height / 20, pageSetup.width / 20);
        	pf.setOrientation(PageFormat.LANDSCAPE);
        }
        else
        {
        	paper.setSize(pageSetup.width / 20, pageSetup.height / 20);
        	paper.setImageableArea(0, 0, pageSetup.width / 20, pageSetup.height / 20);
        	pf.setOrientation(PageFormat.PORTRAIT);
        }
        pf.setPaper(paper);
		return pf;
    }
	
	public int print(Graphics g, PageFormat pf, int pageNo)
	{
		// Returns NO_SUCH_PAGE for any index outside 0 to page count minus one, which also covers
		// an unloaded document, whose count is 0.
		if( pageNo < 0 || pageNo >= getPageCount() ) return NO_SUCH_PAGE;
		GlintGraphics2D iglint = new GlintGraphics2D((Graphics2D)g);
		m_Eye.getResources(iglint);
		m_Eye.getPage(pageNo + 1, iglint);
		return PAGE_EXISTS;
	}
	
	public java.awt.print.Printable getPrintable(int startPage)
	{
		return this;
	}

	public String getStatus()
	{
		StrBuffer sb = new StrBuffer();
		if( m_Eye != null )
		{
			// Reports the byte sizes of the resource block and of the current page, or an empty
			// string when no document is loaded.
			sb.append("res=" + m_Eye.getResources(0).length + " bytes ");
			sb.append(" page=" + m_Eye.getPage(m_PageNo).length + " bytes ");
		}
		return sb.toString();
	}
	
	public URLMap getURLMap()
	{
		return m_URLMap;
	}
	
	private void showURLs(Graphics2D g2, URLMap urlMap)
	{
		g2.setPaint(new Color(0x80E0E050, true));
		// URL shapes are painted at one twentieth of the current scale, and the scale by 20
		// afterwards undoes it for any later drawing.
		g2.scale(0.05, 0.05);
		Iterator<URLMap.URLStruct> it = urlMap.getStructIterator();
		while( it.hasNext() )
		{
			URLMap.URLStruct ustruct = it.next();
			ustruct.paint(g2);
		}
		g2.scale(20, 20);
	}
    
	private void updateSize()
	{
		if( m_Eye != null )
		{
			int width = m_Eye.getWidth() / 20;
			int height = m_Eye.getHeight() / 20;
			// Preferred size is the base size times the zoom, so 600 by 800 at 150% gives 900 by
			// 1200. With no document it falls back to DEFAULT_SIZE.
			width = width * m_ZoomPercent / 100;
			height = height * m_ZoomPercent / 100;
			m_Dimension = new Dimension(width, height);
		}
		else
		{
			m_Dimension = DEFAULT_SIZE;
		}
		invalidate();
		// When scrolled, the container three levels up is validated so it lays out again around
		// the new size. A missing ancestor stops the climb.
		if( m_Scrolled ) 
		{
			Container p = getParent();
			if( p != null ) p = p.getParent();
			if( p != null ) p = p.getParent();
			if( p != null ) p.validate();
		}
	}
	
	private transient IEye	m_Eye;
	private boolean	m_Scrolled = true;
	private boolean m_HighlightURLS;
    private URLMap	m_URLMap;
	
    private static final long serialVersionUID = 1L;
}
