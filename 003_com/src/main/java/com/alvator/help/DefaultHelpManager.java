/*
 * Finds JavaHelp help sets packed in jar files under the application's help directory and shows
 * them in one frame. The constructor scans the directory tree and loads the first .hs entry of
 * each jar through one shared class loader. It keeps the results in a map sorted by name, and the
 * first entry seeds the help model. show builds the frame lazily, and the combo box of help sets
 * drives setCurrentHelpSet, which swaps the model's help set and rebuilds the navigator tabs.
 * Closing the frame disposes it and clears m_Frame, so the next show builds a fresh window.
 */
package com.alvator.help;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IApplication;
import com.alvator.arch.IHelpManager;
import com.alvator.arch.ManagedFrame;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.icons.StandardIcons;
import com.alvator.ui.IRenderable;
import com.alvator.ui.LCellRenderer;
import com.alvator.ui.SwingFactory;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.help.DefaultHelpModel;
import javax.help.HelpSet;
import javax.help.JHelpContentViewer;
import javax.help.JHelpNavigator;
import javax.help.NavigatorView;
import javax.help.TextHelpModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class DefaultHelpManager
	implements IHelpManager, ItemListener
	{
	JFrame							m_Frame;
	private Map<String, HelpSetHolder>	m_HelpSets;
	private JComboBox				m_HelpCombo;
	private JTabbedPane				m_Tabs;
	private TextHelpModel			m_HelpModel;
	private HelpSet				m_CurrentHelpSet;
	private JHelpContentViewer		m_ContentViewer;

	@Override
	public boolean isHelpAvailable()
		{
		// Help counts as available only when the help directory exists and at least one help set
		// was loaded.
		File helpDir = Elixir.getHelpDir();
		if(!helpDir.exists())
			{
			return false;
			}
		else
			{
			return m_HelpSets.size() > 0;
			}
		}

	public DefaultHelpManager()
		{
		loadHelpSets();
		}

	private void loadHelpSets()
		{
		// The map is created before the try, so it is never null even if loading fails, and
		// isHelpAvailable can still call size on it.
		m_HelpSets = new TreeMap<String,HelpSetHolder>();
		try
			{
			File helpDir = Elixir.getHelpDir();
			List<File> list = new ArrayList<File>();
			buildHelpFiles(helpDir, list);
			
			File[] files = new File[list.size()];
			list.toArray(files);
			URL[] urls = new URL[files.length];
			for(int i=0; i<urls.length; i++)
				urls[i] = files[i].getCanonicalFile().toURI().toURL();

			// One loader spans every jar found, parented to the context loader, so findHelpSet
			// resolves a name from whichever jar on the list holds it first.
			URLClassLoader cl = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());

			for(int i=0; i<files.length; i++)
				{
				m_Log.debug("Processing help file " + files[i].getAbsolutePath());
				// An unreadable jar is logged and skipped, and the scan goes on with the
				// remaining files.
				String name;
				try
					{
					name = getHelpSetName(files[i]);
					}
				catch(IOException ex)
					{
					m_Log.warn("Can't read help file " + files[i] + ": " + ex, ex);
					continue;
					}
				// A jar with no .hs entry is not a help set and is skipped without a warning.
				if(name == null)
					continue;
				m_Log.debug("Help file name: " + name);
				URL url = HelpSet.findHelpSet(cl, name);
				if(url == null)
					{
					m_Log.warn("Can't find help set called " + name + " while processing " + files[i]);
					}
				else
					{
					m_Log.debug("Help file url: " + url);
					try
						{
						// Any Throwable, errors included, drops only this help set. A later jar
						// with the same entry path replaces an earlier one in the map.
						HelpSet hs = new HelpSet(cl, url);
						m_HelpSets.put(name, new HelpSetHolder(name,files[i],hs));
						}
					catch(Throwable ex)
						{
						m_Log.warn("Can't load help set called " + name + " from " + url);
						m_Log.warn("HelpSet error: " + ex,ex);
						}
					}
				}

			// The help set that sorts first by name becomes the current one and builds
			// m_HelpModel; with none loaded, both stay null.
			Iterator<HelpSetHolder>it = m_HelpSets.values().iterator();
			if(it.hasNext())
				{
				HelpSetHolder hs = it.next();
				m_CurrentHelpSet = hs.getHelpSet();
				m_HelpModel = new DefaultHelpModel(m_CurrentHelpSet);
				}
			}
		catch(Exception ex)
			{
			// A failure outside the per-file handling, such as turning a jar path into a URL, is
			// reported and leaves the map as filled so far.
			Elixir.error(Bundle.ARCH.getString("DefaultHelpManager.CANT_LOAD_HELP"), ex);
			}
		}

	@Override
	public void show()
		{
		// Only the first call builds the frame; later calls restore it from the iconified state
		// and request focus.
		if(m_Frame == null)
			{
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			IApplication app = Elixir.get(IApplication.class);

			String helpTitle = Bundle.ARCH.getString("Help.Title");
			m_Frame = new ManagedFrame("Help", app.getTitle() + " " + helpTitle);
			m_Frame.setIconImage(I18NUtil.getIcon(Bundle.ARCH, "Help").getImage());
			buildUI();

			// Closing goes through WL instead of the default action, so m_Frame is cleared
			// whenever the window goes away.
			m_Frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			m_Frame.addWindowListener(new WL());
			m_Frame.setSize(500, 400);
			m_Frame.setLocationRelativeTo(f.getFrame());
			m_Frame.setVisible(true);
			}
		else
			{
			if(m_Frame.getState() == JFrame.ICONIFIED)
				m_Frame.setState(JFrame.NORMAL);
			m_Frame.requestFocus();
			}
		}

	public void buildUI()
		{
		JComponent c = (JComponent)m_Frame.getContentPane();
		JToolBar toolbar = SwingFactory.newToolBar();
		c.add(toolbar, BorderLayout.NORTH);

		JPanel left = new JPanel(new BorderLayout());

		DefaultComboBoxModel hscModel = new DefaultComboBoxModel();
		for(Iterator<HelpSetHolder>it = m_HelpSets.values().iterator(); it.hasNext(); )
			{
			HelpSetHolder hs = it.next();
			hscModel.addElement(hs);
			}
		m_HelpCombo = new JComboBox(hscModel);
		m_HelpCombo.setRenderer(new LCellRenderer());
		m_HelpCombo.addItemListener(this);
		left.add(m_HelpCombo, BorderLayout.NORTH);

		// The tabs must exist before setCurrentHelpSet is called further down, because it fills
		// them.
		m_Tabs = new JTabbedPane();
		left.add(m_Tabs);

		JPanel right = new JPanel(new BorderLayout());
		// The viewer shares m_HelpModel with the navigators, so a topic chosen in a tab shows
		// here, and switching help sets updates it.
		m_ContentViewer = new JHelpContentViewer(m_HelpModel);
		right.add(new JScrollPane(m_ContentViewer), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		c.add(split);

		// Prefers the jar named after the application id, so id "app" matches app-Help.jar;
		// otherwise the first help set is shown.
		boolean found = false;
		IApplication app = Elixir.get(IApplication.class);
		String filename = app.getId() + "-Help.jar";
		for(int i=0; i < hscModel.getSize(); i++)
			{
			HelpSetHolder holder = (HelpSetHolder)hscModel.getElementAt(i);
			if(filename.equals(holder.getFile().getName()))
				{
				m_HelpCombo.setSelectedIndex(i);
				setCurrentHelpSet(holder.getHelpSet());
				found = true;
				break;
				}
			}

		if(!found)
			{
			// Adding the first element already selected index 0 in the model, so this selection
			// fires no item event; the explicit setCurrentHelpSet fills the tabs.
			m_HelpCombo.setSelectedIndex(0);
			setCurrentHelpSet(m_CurrentHelpSet);
			}
		}

	@Override
	public void itemStateChanged(ItemEvent e)
		{
		HelpSetHolder hsh = (HelpSetHolder)m_HelpCombo.getSelectedItem();
		setCurrentHelpSet(hsh.getHelpSet());
		}

	/**
	 * Reuses the single m_HelpModel rather than making a new one, then rebuilds one icon-only tab
	 * per navigator view of the new set.
	 */
	protected void setCurrentHelpSet(HelpSet hs)
		{
		m_CurrentHelpSet = hs;
		m_HelpModel.setHelpSet(m_CurrentHelpSet);
		m_Tabs.removeAll();

		NavigatorView[] views = m_CurrentHelpSet.getNavigatorViews();
		for(int i=0; i<views.length; i++)
			{
			JHelpNavigator nav = (JHelpNavigator)views[i].createNavigator(m_HelpModel);
			m_Tabs.addTab(null, nav.getIcon(), nav);
			}  
		}

	@Override
	public void hide()
		{
		if(m_Frame != null)
			{
			m_Frame.dispose();
			m_Frame = null;
			}
		}

	@Override
	public boolean isShowing()
		{
		// True from show until the frame is disposed, even while it is iconified.
		return m_Frame != null;
		}

	/**
	 * Walks the tree depth-first and collects each file whose name ends in .jar. A null from
	 * listFiles, for a missing or unreadable directory, adds nothing.
	 */
	private static void buildHelpFiles(File dir, List<File> list)
		throws MalformedURLException
		{
		File[] files = dir.listFiles();
		if(files != null)
			{
			for(int i=0; i<files.length; i++)
				{
				if(files[i].isDirectory())
					buildHelpFiles(files[i], list);
				else if(files[i].getName().endsWith(".jar"))
					list.add(files[i]);
				}
			}
		}

	/**
	 * Returns the full path of the first .hs entry in the jar's entry order, such as doc/Main.hs,
	 * or null if there is none. The jar is closed on every path.
	 */
	private String getHelpSetName(File jarFile)
		throws IOException
		{
		JarFile jar = new JarFile(jarFile);
		try
			{
			Enumeration<JarEntry> entries = jar.entries();
			while(entries.hasMoreElements())
				{
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if(entryName.endsWith(".hs"))
					return entryName;
				}
			return null;
			}
		finally
			{
			jar.close();
			}
		}

	private static final Logger m_Log = Logger.getLogger(DefaultHelpManager.class);

	/**
	 * Combo box item for one loaded help set, ordered by the .hs entry path.
	 */
	private static class HelpSetHolder
		implements Comparable<HelpSetHolder>, IRenderable
		{
		private String	m_Name;
		private File	m_File;
		private HelpSet m_HelpSet;

		public HelpSetHolder(String name, File file, HelpSet hs)
			{
			m_Name = name;
			m_File = file;
			m_HelpSet = hs;
			}

		@Override
		public int compareTo(HelpSetHolder other)
			{
			return m_Name.compareTo(other.m_Name);
			}

		public HelpSet getHelpSet()
			{
			return m_HelpSet;
			}

		@Override
		public String getName()
			{
			// The shown name drops the .hs suffix, so doc/Main.hs appears as doc/Main.
			if(m_Name.endsWith(".hs"))
				return m_Name.substring(0, m_Name.length() - 3);
			else
				return m_Name;
			}

		public File getFile()
			{
			return m_File;
			}

		@Override
		public Icon getIcon()
			{	
			return StandardIcons.HELP;
			}
		}

	/**
	 * windowClosing has to dispose because the frame is set to do nothing on close; the dispose
	 * then fires windowClosed, which clears m_Frame.
	 */
	private class WL extends WindowAdapter
		{
		@Override
		public void windowClosing(WindowEvent ev)
			{
			ev.getWindow().dispose();
			}

		@Override
		public void windowClosed(WindowEvent ev)
			{
			m_Frame = null;
			}
		}
	}
