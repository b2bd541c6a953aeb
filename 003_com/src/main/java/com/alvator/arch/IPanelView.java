/*
 * Declares what the designer needs of an open view: its component, its file, and the name and icon
 * shown in lists such as the address bar. It also covers saving and saving as, a flag for being
 * current, disposal, and property change listeners.
 */
package com.alvator.arch;

import com.alvator.v2.repository.FileObject;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A view of one open file in the designer.
 */
public interface IPanelView extends IUINavigator {
	public JComponent getComponent();

	public FileObject getFileObject();

	public String getName();

	public Icon getIcon();

	public boolean canSave();

	public void save() throws IOException;

	public boolean canSaveAs();

	public void saveAs(FileObject fo) throws IOException;

	public void setCurrent(boolean b);

	public void dispose();

	public void addPropertyChangeListener(PropertyChangeListener pcl);

	public void removePropertyChangeListener(PropertyChangeListener pcl);
}
