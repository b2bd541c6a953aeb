package com.alvator.arch.repository;

import com.alvator.arch.IPanelView;
import com.alvator.arch.IRenderable2;
import com.alvator.v2.repository.FileObject;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A kind of repository file, known by its extension: its name, icon and drag flavour, the view
 * that opens it and the actions offered on it. Registered with the RepositoryExplorer.
 */
public abstract class FileType implements IRenderable2, Comparable<FileType> {
	public FileType(String name, String ext, Icon icon, DataFlavor flavor) {
		m_Name = name;
		m_Extension = ext;
		m_Icon = icon;
		m_Flavor = flavor;
	}

	public String getName() {
		return m_Name;
	}

	public String getExtension() {
		return m_Extension;
	}

	public Icon getIcon() {
		return m_Icon;
	}

	public DataFlavor getFlavor() {
		return m_Flavor;
	}

	/**
	 * True for files with this type's extension (in any case).
	 */
	public boolean accepts(FileObject fo) {
		return fo.isData() && m_Extension != null && m_Extension.equalsIgnoreCase(fo.getExtension());
	}

	public String getMimeType() {
		return null;
	}

	/**
	 * The view that opens the file; null when the type has none.
	 */
	public IPanelView createView(FileObject fo) {
		return null;
	}

	/**
	 * The action that adds a file of this type to the folder; null when none is offered.
	 */
	public Action getAddAction(FileObject parent) {
		return null;
	}

	public Action getPropertiesAction(FileObject fo) {
		return null;
	}

	/**
	 * What a double click does: open the file in a view.
	 */
	public Action getDefaultAction(FileObject fo) {
		return BasicRepositoryActions.getOpenFile(fo);
	}

	public Action[] getPopupActions(FileObject fo) {
		return new Action[] { getDefaultAction(fo) };
	}

	public String getRenderableName() {
		return m_Name;
	}

	public Icon getRenderableIcon() {
		return m_Icon;
	}

	public int compareTo(FileType other) {
		return m_Name.compareToIgnoreCase(other.m_Name);
	}

	private final String m_Name;
	private final String m_Extension;
	private final Icon m_Icon;
	private final DataFlavor m_Flavor;
}
