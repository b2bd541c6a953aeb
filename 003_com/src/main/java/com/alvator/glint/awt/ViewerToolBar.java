/*
 * Toolbar for an IViewerCanvas that builds only the zoom choice, navigation panel, Open and Print
 * controls whose bits are set in the flags. setViewer attaches the canvas and sets which controls
 * are enabled. Each open variant loads data into the canvas, refreshes navigation, reapplies the
 * chosen zoom, re-enables Print from the new page count, then calls update. The navigation panel
 * reaches the canvas through Navigator, which reads the current viewer at each call.
 */
package com.alvator.glint.awt;

import com.alvator.glint.viewer.Zoomable;
import com.alvator.print.CanvasPrinter14;
import com.alvator.print.Printable;
import com.alvator.ui.INavigation;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ViewerToolBar extends Panel implements ActionListener
{
	/**
	 * Parallel to ZOOM_VALUES: the Choice index picks the value, so both arrays must keep the same
	 * length and order.
	 */
	private static final String[] ZOOM_LABELS =
	{
		"50%", "75%", "100%", "150%", "200%",
		"300%", "400%", "800%", "1000%", "2000%"
	};
	private static final int[] ZOOM_VALUES =
	{
		50, 75, 100, 150, 200, 300, 400, 800, 1000, 2000
	};
	
	public ViewerToolBar()
	{
		this(OPEN | PRINT | ZOOM | NAVIGATE | SAVE);
	}
	
	public ViewerToolBar(int flags)
	{
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			
		if( (flags & ZOOM) != 0 )
		{
			m_Zoom = new Choice();
			for( int i = 0; i < ZOOM_LABELS.length; i++ )
				m_Zoom.add(ZOOM_LABELS[i]);
			// Index 2 is 100%. The choice stays disabled until a Zoomable viewer is attached.
			m_Zoom.select(2);
			m_Zoom.setEnabled(false);
			m_Zoom.addItemListener
			(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent ev)
					{
						setZoomPercent(ZOOM_VALUES[m_Zoom.getSelectedIndex()]);
					}
				}
			);
			add(m_Zoom);
		}
		
		if( (flags & NAVIGATE) != 0 )
		{
			m_NavPanel =
				new JNavigationPanel(new Navigator());
			add(m_NavPanel);
		}
	   	
	   	if( (flags & OPEN) != 0 )
	   	{
			m_Open = new Button("Open");
			m_Open.setActionCommand("Open");
			// Open stays disabled until setViewer gives it a viewer.
			m_Open.setEnabled(false);
			m_Open.addActionListener(this);
			add(m_Open);
	   	}
		
		if( (flags & PRINT) != 0 )
		{
			m_Print = new Button("Print");
			m_Print.setActionCommand("Print");
			m_Print.addActionListener(this);
			add(m_Print);
		}
	}

	/*-----------------------------ActionListener-----------------------------*/
	/**
	 * Listens for actions
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if( ev.getActionCommand().equals("Open") )
		{
			// The dialog is modal, so the path is built only after the user closes it.
			FileDialog c = new FileDialog(getFrame(), "Open", FileDialog.LOAD);
			c.setVisible(true);
			String f = c.getDirectory() + File.separator + c.getFile();
			open(new File(f));
		}
		else if( ev.getActionCommand().equals("Print") )
		{
			new CanvasPrinter14().print((Printable)m_Bean, new Properties(), getFrame());
		}
	}
	/*-----------------------------ActionListener-----------------------------*/

	/*----------------------------opened methods------------------------------*/
	/**
	 * Shows the given file.
	 */
	public void open(File f)
	{
		// Ignores the call when no viewer is attached or the file does not exist. Read errors are
		// printed and leave the controls as they were.
		if( m_Bean == null || !f.exists() ) return;
		
		try
		{
			m_Bean.read(f);
			
			if( m_NavPanel != null )
			{
				m_NavPanel.refresh();
				m_NavPanel.setStatus();
			}
			
			// Zoom is reapplied before update, so update sizes the canvas for the chosen
			// percentage.
			if( m_Bean instanceof Zoomable && m_Zoom != null )
				((Zoomable)m_Bean).setZoomPercent(ZOOM_VALUES[m_Zoom.getSelectedIndex()]);

			if( m_Print != null ) m_Print.setEnabled(m_Bean instanceof Printable && m_Bean.getPageCount() > 0);
			m_Bean.update();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
	}

	public void open(Object data)
	{
		if( m_Bean == null ) return;
		
		m_Bean.setObject(data);
		
		if( m_NavPanel != null )
		{
			m_NavPanel.refresh();
			m_NavPanel.setStatus();
		}
		
   		if( m_Bean instanceof Zoomable && m_Zoom != null )
   			((Zoomable)m_Bean).setZoomPercent(ZOOM_VALUES[m_Zoom.getSelectedIndex()]);

		if( m_Print != null ) m_Print.setEnabled(m_Bean instanceof Printable && m_Bean.getPageCount() > 0);
		m_Bean.update();
	}

	/**
	 * Shows the given InputStream.
	 */
	public void open(InputStream is)
	{
		if( m_Bean == null ) return;
		
		try
		{
			m_Bean.read(is);
			
			if( m_NavPanel != null )
			{
				m_NavPanel.refresh();
				m_NavPanel.setStatus();
			}

			if( m_Bean instanceof Zoomable && m_Zoom != null )
				((Zoomable)m_Bean).setZoomPercent(ZOOM_VALUES[m_Zoom.getSelectedIndex()]);

			if( m_Print != null ) m_Print.setEnabled(m_Bean instanceof Printable && m_Bean.getPageCount() > 0);
			m_Bean.update();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the viewer to use with this toolbar.
	 */
	public void setViewer(IViewerCanvas bean)
	{
		m_Bean = bean;

		int count = m_Bean != null ? m_Bean.getPageCount() : 0;
		if( m_Zoom != null )
			m_Zoom.setEnabled(m_Bean instanceof Zoomable);
		// Print is enabled from the page count at this moment, and again when a document is opened.
		if( m_Print != null )
			m_Print.setEnabled(
				m_Bean instanceof Printable && count > 0);
		if( m_Open != null )
			m_Open.setEnabled(m_Bean != null);
		
		if( m_NavPanel != null )
		{
			INavigation nav = m_NavPanel.getNavigation();
			// Jumps to the first page only when the new viewer already has pages, then syncs the
			// field, total and button states.
			if( nav.getPageCount() > 0 ) nav.first();
			m_NavPanel.refresh();
			m_NavPanel.setStatus();
		}
		
		if( m_Bean instanceof Zoomable && m_Zoom != null )
			((Zoomable)m_Bean).setZoomPercent(ZOOM_VALUES[m_Zoom.getSelectedIndex()]);
	}

	/**
	 * Retrieves the viewer to use with this toolbar.
	 */
	public IViewerCanvas getViewer()
	{
		return m_Bean;
	}

	/**
	 * Sets the zoom percentage of the viewer.
	 */
	private void setZoomPercent(int zoom)
	{
		// Zoom changes go only to Zoomable viewers and are followed by update, so the viewer can
		// resize and repaint.
		if( m_Bean instanceof Zoomable )
		{
			((Zoomable)m_Bean).setZoomPercent(zoom);
			m_Bean.update();
		}
	}

	/**
	 * Finds the enclosing frame.
	 */
	private Frame getFrame()
	{
		Container c = getParent();
		// Walks up the containers to the first Frame, and returns null when the toolbar is not
		// inside one.
		while( !(c instanceof Frame) )
		{
			c = c.getParent();
			if( c == null ) return null;
		}
		return (Frame)c;
	}

/*------------------------------LOCAL CLASSES--------------------------------*/
	private class Navigator implements INavigation
	{
		/**
		 * Navigator is the adapter between the navigation panel and the viewer. It reads m_Bean on
		 * every call, so it follows setViewer, and it reports false or 0 while no viewer is set.
		 */
		public void first()
		{
			if( m_Bean != null ) m_Bean.first();
		}

		public boolean previous()
		{
			if( m_Bean != null ) return m_Bean.previous();
			return false;
		}

		public boolean next()
		{
			if( m_Bean != null ) return m_Bean.next();
			return false;
		}

		public void last()
		{
			if( m_Bean != null ) m_Bean.last();
		}

		public boolean gotoPage(int index)
		{
			if( m_Bean != null ) return m_Bean.gotoPage(index);
			return false;
		}

		public int getPageCount()
		{
			if( m_Bean != null ) return m_Bean.getPageCount();
			return 0;
		}

		public int getPageNo()
		{
			if( m_Bean != null ) return m_Bean.getPageNo();
			return 0;
		}
	}
/*------------------------------LOCAL CLASSES--------------------------------*/

	public static final int OPEN     = 1;
	/**
	 * Bit flags for the constructor, combined with |; the default constructor passes all of them.
	 */
	public static final int PRINT    = 2;
	public static final int ZOOM     = 4;
	public static final int NAVIGATE = 8;
	public static final int SAVE     = 16;

	private IViewerCanvas m_Bean;

	private Choice  		 	 m_Zoom;
	private Button				 m_Open;
	private Button				 m_Print;
	private JNavigationPanel	 m_NavPanel;
}
