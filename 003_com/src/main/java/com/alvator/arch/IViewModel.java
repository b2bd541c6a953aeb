/*
 * Declares the designer's list of views. A file is opened into a view, with an optional callback.
 * Views are added and removed singly or as a list, one is made current, and model listeners hear
 * of changes through viewChanged, as AddressBar does.
 */
package com.alvator.arch;

import com.alvator.v2.repository.FileObject;

import java.util.List;

/**
 * The open views of the designer and which one is current.
 */
public interface IViewModel extends IUINavigator {
	public IPanelView getCurrentView();

	public void setCurrentView(IPanelView pv);

	public IPanelView openFile(FileObject fo);

	public IPanelView openFile(FileObject fo, Runnable after);

	public IPanelView getView(FileObject fo);

	public void addView(IPanelView pv);

	public void removeView(IPanelView pv);

	public void removeViews(List<IPanelView> pvs);

	public void refreshView();

	public List<IPanelView> getPanelViews();

	public void addModelListener(ModelListener ml);

	public void removeModelListener(ModelListener ml);

	public interface ModelListener {
		public void viewChanged();
	}
}
