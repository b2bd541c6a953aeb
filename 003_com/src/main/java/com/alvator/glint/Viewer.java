/*
 * Loads a file, either from the command line or by drag and drop, and keeps its whole content in
 * memory. The content may be gunzipped and base64-decoded first, and its leading bytes decide
 * whether it is a paged document read by EyeReader or a single glint stream. The inner Canvas
 * decodes m_Bytes again on every paint. It draws through a zooming Graphics2D adapter or a plain
 * Graphics adapter. Navigator holds the current page and the page count. Hyperlinks and bookmarks
 * move between pages, and pages left through links are stacked for the Previous button. Dump XML
 * renders the same content into an XML file.
 */
package com.alvator.glint;

import com.alvator.glint.g.GlintGraphics;
import com.alvator.glint.g2d.GLListener;
import com.alvator.glint.g2d.GlintGraphics2D;
import com.alvator.glint.xml.GlintOutputXML;
import com.alvator.ui.INavigation;
import com.alvator.glint.awt.JNavigationPanel;
import com.alvator.ui.SwingUtil;
import com.alvator.util.base64.Base64Decoder;
import com.megginson.sax.XMLWriter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.apache.log4j.BasicConfigurator;

public class Viewer implements HyperlinkListener
{
	public static void main(String[] args) throws Exception
	{
		// Sets up log4j console logging, and closing the window exits the JVM.
		BasicConfigurator.configure();
		Viewer v = new Viewer();
		v.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		if (args.length > 0)
			v.loadFile(new File(args[0]));
	}
	
	public Viewer() throws IOException
	{
		m_Frame = new JFrame("Glint Viewer");
		
		m_Canvas = new Canvas();
		Container c = m_Frame.getContentPane();
		JPanel north = new JPanel();
		m_G2D = new JCheckBox("Graphics2D");
		// The Graphics2D path starts selected, and toggling it only needs a repaint because
		// getGlint reads the checkbox on each paint.
		m_G2D.setSelected(true);
		north.add(m_G2D);
		
		m_G2D.addItemListener(
		    new ItemListener()
		    {
		        public void itemStateChanged(ItemEvent ev)
		        {
		            m_Canvas.repaint();
		        }
		    }
		);
		
		JButton dump = new JButton("Dump XML");
		north.add(dump);
		dump.addActionListener(
		    new ActionListener()
		    {
		        public void actionPerformed(ActionEvent ev)
		        {
		            // loadFile sets m_File before reading, so after a failed or unrecognised load
		            // the dump renders nothing.
		            if(m_File != null)
		            {
		                Writer fw = null;
		                try
		                {
			                // Now output what we parsed
			                fw = new OutputStreamWriter(new FileOutputStream(m_File.getAbsolutePath() + ".dump.xml"), "UTF-8");
			                XMLWriter writer = new XMLWriter(fw);
		                    GlintOutputXML g = new GlintOutputXML(writer);
		                    // The same dispatch as painting is used, so a paged document dumps
		                    // only its current page.
		                    m_Canvas.render(g);
		                    g.close();
		                }
		                catch(Exception ex)
		                {
		                    ex.printStackTrace();
		                    JOptionPane.showMessageDialog(m_Frame, ex.toString(), "Dump XML", JOptionPane.WARNING_MESSAGE);
		                }
		                finally
		                {
		                    if(fw != null)
		                    {
		                        // A failure while closing is ignored, because any earlier error
		                        // has already been reported.
		                        try { fw.close(); } catch(IOException ex) {}
		                    }
		                }
		            }
		            else
		            {
		                JOptionPane.showMessageDialog(m_Frame, "No file loaded", "Dump XML", JOptionPane.WARNING_MESSAGE);
		            }
		        }
		    }
		);
		
		JButton previous = new JButton("Previous");
		north.add(previous);
		previous.addActionListener(
		    new ActionListener()
		    {
		        public void actionPerformed(ActionEvent ev)
		        {
		            // The stack holds only pages pushed by hyperlinkUpdate, and an empty stack
		            // does nothing. loadFile does not clear it, so gotoPage may reject a popped
		            // page that is out of range.
		            if(m_PageStack.size() > 0)
		            {
		                System.out.println("Pop");
		                int newPageNo = m_PageStack.pop().intValue();
		                Navigator nav = (Navigator)m_NavPanel.getNavigation();
		                nav.gotoPage(newPageNo);
		            }
		        }
		    }
		);
		
		m_ZoomLevels = new JComboBox(Zoom.LEVELS);
		// Index 2 of Zoom.LEVELS is 100%.
		m_ZoomLevels.setSelectedIndex(2);
		m_ZoomLevels.addItemListener(
		    new ItemListener()
		    {
		        public void itemStateChanged(ItemEvent ev)
		        {
	                // Invalidating makes the scroll pane ask getPreferredSize for the new zoomed
	                // size before the repaint.
	                m_Canvas.invalidate();
              		m_Frame.validate();
	                m_Canvas.repaint();
		        }
		    }
		);
		north.add(m_ZoomLevels);
		
		m_NavPanel = new JNavigationPanel(new Navigator());
		north.add(m_NavPanel);
		c.add(north, BorderLayout.NORTH);
		// The tree stays empty until a document with a table of contents loads.
		m_Bookmarks = new JTree((TreeModel)null);
		m_Bookmarks.addTreeSelectionListener(new BookmarkListener());
		m_SplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_Bookmarks), new JScrollPane(m_Canvas));
		c.add(m_SplitPane, BorderLayout.CENTER);
		SwingUtil.setupDropTarget(m_Frame, new Drop());

		// GLListener takes the canvas mouse events and turns clicks into hyperlink events for this
		// viewer. It uses the URL map set after each Graphics2D paint.
		m_GLListener = new GLListener();
		m_Canvas.addMouseListener(m_GLListener);
		m_Canvas.addMouseMotionListener(m_GLListener);
		m_GLListener.addHyperlinkListener(this);
		
		m_Frame.pack();
		m_Frame.setVisible(true);
	}
	
	public JFrame getFrame()
	{
	    return m_Frame;
	}
	
	public void loadFile(File f)
	{
	    // The title is reset first so that a failed load does not keep the previous document's
	    // name.
	    m_Frame.setTitle("Glint Viewer");
        m_File = f;
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// getInput has already undone any gzip compression, so the bytes collected here are
			// the decompressed content.
			InputStream is = getInput(f);
			try
			{
				byte[] buff = new byte[4096];
				while(true)
				{
					int len = is.read(buff);
					if(len < 0) break;
					os.write(buff, 0, len);
				}
			}
			finally
			{
				is.close();
			}
			m_Bytes = os.toByteArray();
			
			// The base64 check runs before the marker checks, so decoded bytes are then classified
			// like raw ones.
			if(startsWith(m_Bytes, GraphicsCodes.BASE64.bytes()))
    		{
				String s = new String(m_Bytes);
			    // The prefix is dropped and the surrounding whitespace trimmed before decoding.
			    s = s.substring(GraphicsCodes.BASE64.length()).trim();
			    m_Bytes = Base64Decoder.decode(s);
		    }
		    if(startsWith(m_Bytes, EyeConstants.MARKER.bytes()))
		    {
		        m_EyeReader = new EyeReader(new ByteArrayInputStream(m_Bytes));
		        // inform the navigation panel how many pages there are
		        ((Navigator)m_NavPanel.getNavigation()).setPageCount(m_EyeReader.getPageCount());
		        // A document without a table of contents, as every split part is, gets an empty tree.
		        TOC tick = m_EyeReader.getTick();
		        m_Bookmarks.setModel(tick == null ? null : TickReader.buildTreeModel(tick));
		        m_NavPanel.refresh();
		        m_NavPanel.setStatus();
		        m_Frame.setTitle("Glint Viewer: " + m_EyeReader.getName());
		    }
			else if(startsWith(m_Bytes, GraphicsCodes.MARKER.bytes()))
		    {
		        m_EyeReader = null;
		        // inform the navigation panel how many pages there are
		        ((Navigator)m_NavPanel.getNavigation()).setPageCount(0);
		        m_Bookmarks.setModel(null);
		        m_NavPanel.refresh();
		        m_NavPanel.setStatus();
		    }
			else
			{
			    // Unrecognised content is cleared, so the canvas paints only its gray background.
			    m_Bytes = null;
			}
			m_Canvas.repaint();
		}
		catch(IOException ex)
		{
			// The error is only printed, and m_File, the title and m_Bytes may already have
			// changed.
			System.out.println(ex);
		}
	}
	
	public void setBytes(byte[] bs)
	{
	    // The content is replaced without being classified again, and m_EyeReader keeps whatever
	    // the last load set, which chooses the paint path.
	    m_Bytes = bs;
	    m_Canvas.repaint();
	}

	public InputStream getInput(File f) throws IOException
	{
		// The GZIPInputStream constructor reads the gzip header and throws IOException if it is
		// missing. Because that read used up bytes, the file is opened again from the start and
		// returned as raw bytes.
		FileInputStream fis = new FileInputStream(f);
		try
		{
			InputStream is = new GZIPInputStream(fis);
			return is;
		}
		catch(IOException ex)
		{
			fis.close();
			fis = new FileInputStream(f);
			return fis;
		}
	}

    public void hyperlinkUpdate(HyperlinkEvent event)
    {
        if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
System.out.println(event.getURL() + " : " + event.getDescription());
            int pageNo = m_Canvas.getPageNo();
            // The current page is pushed before jumping so that Previous can return to it.
            m_PageStack.push(new Integer(pageNo));
            int newPageNo = 0;
            // Everything after the tag is parsed, so "#page12" gives 12 and "x?page=7" gives 7.
            // Trailing text makes parseInt throw. With neither tag the target is 0, which gotoPage
            // rejects, but the stack has still grown.
            String url = event.getURL().toString();
            int start = url.indexOf("#page");
            if(start >= 0)
            {
                String page = url.substring(start+5);
                newPageNo = Integer.parseInt(page);
            }
            else
            {
                start = url.indexOf("?page=");
                if(start >= 0)
                {
                    String page = url.substring(start+6);
                    newPageNo = Integer.parseInt(page);
                }
            }
            Navigator nav = (Navigator)m_NavPanel.getNavigation();
            nav.gotoPage(newPageNo);
        }
    }
	
	private static boolean startsWith(byte[] bytes, byte[] sig)
	{
		// An array shorter than the signature never matches.
		if(bytes.length < sig.length) return false;
		for(int i = 0; i < sig.length; i++)
		{
			if(bytes[i] != sig[i]) return false;
		}
		return true;
	}
	
	/**
	 * Paints the current content onto a gray background and sizes itself from the last page drawn,
	 * scaled by the zoom.
	 */
	private class Canvas extends JComponent
	{
        public java.awt.Dimension getPreferredSize()
        {
            // For example, an 800 by 800 page at 150% asks for 1200 by 1200.
            int zoomPercent = ((Zoom)m_ZoomLevels.getSelectedItem()).getPercent();
            return new java.awt.Dimension(m_Size.width * zoomPercent / 100, m_Size.height * zoomPercent / 100);
        }
        public java.awt.Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        /**
         * Used by the XML dump, with the same choice between the paged and single-stream paths as
         * painting.
         */
        public void render(IGlint glint)
        {
		    if(m_Bytes == null)
            {
                return;
            }
		    if(m_EyeReader != null)
		    {
		        renderEye(glint);
		    }
		    else
		    {
                renderGlint(glint);
            }
		}
		
		protected void renderEye(IGlint g)
		{
            // Resources are loaded into the sink before the page that draws with them.
            m_EyeReader.getResources(g);
            m_EyeReader.getPage(getPageNo(), g);
            // Sizes are set directly here without a revalidate, unlike setPageSize.
            m_Size.width  = m_EyeReader.getWidth() / 20;
            m_Size.height = m_EyeReader.getHeight() / 20;
		}
		
		protected void renderGlint(IGlint g)
		{
            ByteArrayInputStream bais = new ByteArrayInputStream(m_Bytes);
            GlintInput.read(bais, true, g);
            m_Size.width  = g.getWidth() / 20;
            m_Size.height = g.getHeight() / 20;
		}

		protected void paintComponent(Graphics g)
		{
		    java.awt.Dimension sz = getSize();
            g.setColor(java.awt.Color.gray);
            // The background covers the whole component even when nothing is loaded.
            g.fillRect(0, 0, sz.width, sz.height);
		    if(m_Bytes == null)
            {
                return;
            }
		    if(m_EyeReader != null)
		    {
		        paintEye(g);
		    }
		    else
		    {
                paintGlint(g);
            }
		}
		
		protected void paintEye(Graphics g)
		{
            // Each paint wraps the new Graphics in a fresh adapter and loads the resources again.
            IGlint glint = getGlint(g);
            m_EyeReader.getResources(glint);
            m_EyeReader.getPage(getPageNo(), glint);
            // The URL map is replaced after drawing so that the link areas match the page just
            // painted.
            setURLMap(glint);
            setPageSize(m_EyeReader.getWidth(), m_EyeReader.getHeight());
		}
		
		protected void paintGlint(Graphics g)
		{
            ByteArrayInputStream bais = new ByteArrayInputStream(m_Bytes);
            try
            {
                IGlint glint = getGlint(g);
                GlintInput.read(bais, true, glint);
                setURLMap(glint);
                setPageSize(glint.getWidth(), glint.getHeight());
            }
            catch(GlintException ex)
            {
                // A GlintException is printed and the page size stays unchanged, while other
                // exceptions propagate.
                System.out.println(ex);
            }
		}
		
		public IGlint getGlint(Graphics g)
		{
            // Zoom applies only on this path. The plain adapter draws unscaled, while the
            // preferred size still follows the zoom.
            if(m_G2D.isSelected())
            {
                int zoomPercent = ((Zoom)m_ZoomLevels.getSelectedItem()).getPercent();
                return new GlintGraphics2D((Graphics2D)g, zoomPercent);
            }
            else
            {
                return new GlintGraphics(g);
            }
		}
		
		private void setURLMap(IGlint g)
		{
		    // Only the Graphics2D adapter supplies a URL map, so with plain Graphics the listener
		    // keeps the previous one.
		    if(g instanceof GlintGraphics2D)
		    {
			    m_GLListener.setURLMap(((GlintGraphics2D)g).getURLMap());
		    }
		    else if(g instanceof GlintGraphics)
		    {
	        }
		}
				
		/**
		 * Takes the painted page's size in 1/20 units; a new size lays the scroll pane out again.
		 */
		private void setPageSize(int width, int height)
		{
		    // For example, a width of 16000 gives 800, which matches the default, so no layout
		    // pass runs.
		    if(m_Size.width != width / 20 || m_Size.height != height / 20)
		    {
		        m_Size.setSize(width / 20, height / 20);
		        revalidate();
		    }
		}
		
		public int getPageNo()
		{
		    // Returns 0 when the document has no pages.
		    return ((Navigator)m_NavPanel.getNavigation()).getPageNo();
		}
		
		/**
		 * The page size in pixels at 100%, set when a page is painted or rendered; 800 by 800 before.
		 */
		private Dimension m_Size = new Dimension(800, 800);
	}
	
	private class Drop implements DropTargetListener
	{
		public Drop() {}
		public void dragEnter(DropTargetDragEvent ev) {}
		public void dragExit(DropTargetEvent ev) {}
		public void dragOver(DropTargetDragEvent ev) {}
		public void dropActionChanged(DropTargetDragEvent ev) {}
		public void drop(DropTargetDropEvent ev)
		{
			try 
			{
				Transferable t = ev.getTransferable();
				// Only file lists are accepted, and only the first file is loaded. Any other drop,
				// or an exception, falls through to rejection.
				if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					ev.acceptDrop(DnDConstants.ACTION_COPY);
					List<?> list = (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor);
					Viewer.this.loadFile((File)list.get(0));
					ev.dropComplete(true);
					return;
				}
			}
			catch(Exception ex) { System.out.println("Drop Error: " + ex.toString()); }
			ev.rejectDrop();
			ev.dropComplete(false);
		}
	}
	
	/**
	 * Pages are numbered from 1, and 0 means there are none. Every successful move repaints the
	 * canvas and updates the panel.
	 */
	private class Navigator implements INavigation
    {
        public void setPageCount(int count)
        {
            m_PageCount = count;
            // A new count always starts at page 1, or at 0 when it is empty.
            if(count > 0) m_CurrentPage = 1;
            else          m_CurrentPage = 0;
            m_Canvas.repaint();
        }
        public void first()
        {
            m_CurrentPage = 1;
            refresh();
        }
        public boolean previous()
        {
            if(m_CurrentPage > 1)
            {
                m_CurrentPage--;
                refresh();
                return true;
            }
            return false;
        }
        public boolean next()
        {
            if(m_CurrentPage < m_PageCount)
            {
                m_CurrentPage++;
                refresh();
                return true;
            }
            return false;
        }
        public void last()
        {
            // With no pages this sets the current page to 0.
            m_CurrentPage = m_PageCount;
            refresh();
        }
        public boolean gotoPage(int index)
        {
            // With 5 pages, 6 is rejected and returns false, while 3 is accepted.
            if(index >= 1 && index <= m_PageCount)
            {
                m_CurrentPage = index;
                refresh();
                return true;
            }
            return false;
        }
        public int getPageCount()
        {
            return m_PageCount;
        }
        public int getPageNo()
        {
            return m_CurrentPage;
        }
        
        private void refresh()
        {
            m_Canvas.repaint();
            m_NavPanel.refresh();
            m_NavPanel.setStatus();
        }
        
        private int m_CurrentPage;
        private int m_PageCount;
    }
	
	private class BookmarkListener implements TreeSelectionListener
	{
        public void valueChanged(TreeSelectionEvent ev) 
        {
            // Every node made by TickReader.buildTreeModel holds a TOC, the root included, so the
            // cast holds for those models.
            // A selection that is only cleared, as when a new document replaces the model, moves
            // nowhere.
            if(!ev.isAddedPath()) return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)ev.getPath().getLastPathComponent();
            TOC toc = (TOC)node.getUserObject();
            Navigator nav = (Navigator)m_NavPanel.getNavigation();
            // gotoPage ignores a table-of-contents page number outside 1 to the page count.
            nav.gotoPage(toc.getPageNo());
        }
	}
	
	
	/**
	 * Pages left through hyperlinks, with the most recent on top.
	 */
	private Stack<Integer> m_PageStack = new Stack<Integer>();
	
	private File m_File;
	private JFrame m_Frame;
	private JCheckBox m_G2D;
	private JComboBox m_ZoomLevels;
	private JSplitPane m_SplitPane;
	private JTree m_Bookmarks;
	private Canvas m_Canvas;
	/**
	 * The whole decoded file, or null when nothing recognised is loaded, which blanks the canvas.
	 */
	private byte[] m_Bytes;
	/**
	 * A non-null value selects the paged render and paint path.
	 */
	private EyeReader m_EyeReader;
	private GLListener m_GLListener;
	private JNavigationPanel m_NavPanel;


	/**
	 * Zoom choices for the combo box, whose toString shows labels such as "150%".
	 */
	private static class Zoom
	{
	    public Zoom(int percent)
	    {
	        m_Percent = percent;
	    }
	    public int getPercent()
	    {
	        return m_Percent;
	    }
	    public String toString()
	    {
	        return m_Percent + "%";
	    }
	    private int m_Percent;
	    
	    public static final Zoom[] LEVELS =
	    {
	        new Zoom( 50),
	        new Zoom( 75),
	        new Zoom(100),
	        new Zoom(150),
	        new Zoom(200),
	        new Zoom(300),
	        new Zoom(400),
	    };
	}
}
