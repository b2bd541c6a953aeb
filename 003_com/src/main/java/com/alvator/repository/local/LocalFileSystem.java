package com.alvator.repository.local;

import com.alvator.arch.Elixir;
import com.alvator.repository.AbstractFileSystem;
import com.alvator.repository.ERFileObject;
import com.alvator.util.StringMap;
import com.alvator.v2.repository.FileObject;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * This class provides access to a local file system.
 * FileObject instances are delegated to LocalFileObject and are restricted to a
 * subtree of the file system with the root of the file system being set to a
 * given directory in the file system.
 */
public class LocalFileSystem extends AbstractFileSystem {
    public static final String TYPE = "local"; //$NON-NLS-1$

    /**
     * Create the default instance with no root.
     */
	public LocalFileSystem() {
	}
	
	/**
	 * Create instance with the specified root.
	 * 
	 * @param root	The file system object which is the root for this file system
	 */
	public LocalFileSystem(File root) {
		// Building the root object walks the entire directory tree.
		setRootFile(root);
	}

    /**
     * Sets the root of the file system to the specified local path.
     * 
     * @param root	Path to file system root
     */
	public void		setRootFile(String root) {
		setRootFile(new File(root));
	}
	
    /**
     * Sets the root of the file system to the specified local path.
     * 
     * @param root	File system object which is the root for this file system
     */
	public void		setRootFile(File root) {
		// The tree is rebuilt only when the root actually changes. A null root fails here.
		if (root.equals(m_RootFile) == false) {
			m_RootFile = root;
			// A missing or non-directory root is only logged; it is still set as the root.
			if (!m_RootFile.exists() || !m_RootFile.isDirectory())
				m_Logger.error("Root directory does not exist: " + root.getPath());
			m_Root = newLocalFileObject(null,m_RootFile);
		}
	}
	
    /**
     * Gets the file system root.
     * 
     * @return	file system object which is the root for this file system
     */
	public File		getRootFile() {
		return(m_RootFile);
	}
	
	@Override
	public String	getMemento() {
		StringMap map = new StringMap();
		map.put("display",m_DisplayName);
		map.put("root",m_RootFile.getAbsolutePath());
		return(map.asString());
	}
	
	@Override
	public void		setMemento(String s) {
		// A value containing a newline is read as the name, then the root path. An empty first
		// line means no name.
		int idx = s.indexOf("\n");
		if (idx >= 0) {
			setName(idx == 0 ? null : s.substring(0, idx));
			setRootFile(new File(s.substring(idx+1)));
		} else {
			StringMap map = new StringMap(s);
			m_DisplayName = map.get("display");
			setRootFile(new File(map.get("root")));
		}
	}
	
    /**
     * Gets the file system name.
     * 
     * @return	file system name
     */
	public String	getName() {
		// Without a display name, the root directory's own name is used.
		if (m_DisplayName == null && m_RootFile != null)
			return(m_RootFile.getName());
		else return(m_DisplayName);
	}
	
	@Override
	public void		setName(String name) {
		m_DisplayName = name;
	}

    /**
     * Gets the display name, a friendly name that may or may not be identical
     * to the name.
     * 
     * @return The display name
     */
	public String	getDisplayName() {
		if (m_DisplayName == null && m_RootFile != null)
			return(m_RootFile.getName());
		else return(m_DisplayName);
	}
	
    /**
     * Sets a friendly display name.
     * 
     * @param name	The name to display for this file system
     */
	public void		setDisplayName(String name) {
		m_DisplayName = name;
	}
	
	@Override
	public String	getConfiguration() {
		return(m_RootFile.getAbsolutePath());
	}
	
	@Override
	public void		setConfiguration(String name) {
		String			buffer = name;
		// A leading "." is replaced by the home directory: "./reports" becomes "<home>/reports".
		if (buffer.startsWith("."))
			buffer = Elixir.getHomeDir().getAbsolutePath() + buffer.substring(1);
		// Both separator styles are converted to the platform separator.
		if (File.separatorChar != '/')
			buffer = buffer.replace('/',File.separatorChar);
		if (File.separatorChar != '\\')
			buffer = buffer.replace('\\',File.separatorChar);
		setRootFile(new File(buffer));
	}
	
	@Override
	public String	getType() {
		return(TYPE);
	}
	
	@Override
	public boolean	isReadOnly() {
		return(false);
	}

	/**
	 * This method makes sure the given file, if it exists on disk, is known
	 * to this file system's cache of the local file system.
	 *  
	 * @param f	The file to be refreshed from disk
	 */
	public void			refresh(File f) throws IOException {
		((LocalFileObject) m_Root).refresh(f);
	}
	
	/**
	 * This method deletes the compactable files found throughout this file
	 * system tree.
	 */
	public void			compact() {
		((LocalFileObject) m_Root).compact();
	}
	
	@Override
	public Icon			getIcon(ERFileObject fo) {
		LocalFileObject lfo = (LocalFileObject) fo;
		Icon icon = lfo.getIcon();
		// The system icon is cached on the object after the first lookup. A null result is not
		// cached, so the lookup repeats.
		if (icon == null) {
			FileSystemView fsv = FileSystemView.getFileSystemView();
			icon = fsv.getSystemIcon(lfo.getLocalFile());
			if (icon != null)
				lfo.setIcon(icon);
		}
		return(icon);
	}

	public String		getLocalPath(FileObject fo) {
		LocalFileObject lfo = (LocalFileObject) fo;
		return(lfo.getLocalFile().getAbsolutePath());
	}
	
	LocalFileObject		newLocalFileObject(LocalFileObject parent,File file) {
		return(new LocalFileObject(this, parent, file));
	}
	
	public static final Logger		m_Logger =
			Logger.getLogger(LocalFileSystem.class);
	
	protected File					m_RootFile;
	protected String				m_DisplayName;
}
