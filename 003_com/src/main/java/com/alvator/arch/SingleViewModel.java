package com.alvator.arch;

import com.alvator.arch.worker.CreatePanelView;
import com.alvator.i18n.Bundle;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A SingleViewModel allows only a single view to be opened at a time.
 * <p>
 * @see MultiViewModel
 */
public class SingleViewModel implements IPreSaver, Serializable, IViewModel {

	private static final long serialVersionUID = 1L;
	/**
	 * This is the same key MultiViewModel uses as a literal, so both models find views cached on
	 * file objects.
	 */
	public static final String PANEL_VIEW = "PanelView";

	/**
	 * Construct a view model for a particular frame
	 * @param f the given frame
	 */
	public SingleViewModel(ElixirFrame f) {
		m_Frame = f;
	}

	/**
	 * Return the current view
	 */
	public IPanelView getCurrentView() {
		return m_CurrentView;
	}

	/**
	 * Open a file and return its view
	 * @param fo the given file object
	 * @return a panel view or null
	 */
	public IPanelView openFile(FileObject fo) {
		IPanelView pv = (IPanelView) fo.getAttribute(PANEL_VIEW);
		if (pv == null) {
			CreatePanelView worker = new CreatePanelView(fo);
			return worker.showPanelView();
		} else {
			setCurrentView(pv);
			return pv;
		}
	}

	/**
	 * Show the UiNavigator
	 * @param path
	 */
	public void showUINavigator(final UINavigatorPath path) {
		if (path.hasNext()) {
			String name = path.next();
			Repository r = Elixir.get(Repository.class);
			final FileObject fo = r.getFile(name);
			if (fo != null) {
				openFile(fo, new Runnable() {
					public void run()
					{
						IPanelView panel = getView(fo);
						if (panel != null) {
							panel.showUINavigator(path);
						}
					}
				});
			}
		}
	}

	/**
	 * Open a file and return its view
	 * @param fo the given file object
	 * @param after a runnable to run after the view created
	 * @return a panel view or null
	 */
	public IPanelView openFile(FileObject fo, Runnable after) {
		IPanelView pv = (IPanelView) fo.getAttribute(PANEL_VIEW);
		if (pv == null) {
			CreatePanelView worker = new CreatePanelView(fo, after);
			return worker.showPanelView();
		} else {
			setCurrentView(pv);
			// The callback runs immediately when the view is already cached. Otherwise it is
			// passed to the worker.
			after.run();
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.setArrowCursor();
			return pv;
		}
	}

	/**
	 * Return a view attached to a file
	 * @param fo a file object
	 * @return a view object or null
	 */
	public IPanelView getView(FileObject fo) {
		// Only the current view can match, since this model keeps no other view.
		if (m_CurrentView != null && fo.equals(m_CurrentView.getFileObject())) {
			return m_CurrentView;
		} else {
			return null;
		}
	}

	/**
	 * Adds a view to this frame and marks it current
	 * @param pv the given view object
	 */
	public void addView(IPanelView pv) {
		FileObject fo = pv.getFileObject();
		if (fo != null) {
			fo.setAttribute(PANEL_VIEW, pv);
		}
		// Making a new view current disposes the one shown before it.
		setCurrentView(pv);
	}

	/**
	 * Sets the current view and updates the UI
	 * @param pv the given view object
	 */
	public void setCurrentView(IPanelView pv) {
		// Setting the view that is already current is a no-op and notifies no listeners.
		if (pv != m_CurrentView) {
			if (m_CurrentView != null) {
				m_CurrentView.setCurrent(false);
				// The replaced view is disposed rather than kept, because this model holds only
				// one view.
				FileObject oldFo = m_CurrentView.getFileObject();
				if (oldFo != null) {
					oldFo.setAttribute(PANEL_VIEW, null);
				}
				m_CurrentView.dispose();
			} 

			m_CurrentView = pv;

			if (m_CurrentView != null) {
				m_CurrentView.setCurrent(true);
			}
			Iterator<ModelListener> it = m_Listeners.iterator();
			while (it.hasNext()) {
				ModelListener ml = it.next();
				ml.viewChanged();
			}

		}
	}

	/**
	 * Remove a view 
	 * @param pv a view
	 */
	public void removeView(IPanelView pv) {
		// A view other than the current one is ignored.
		if (m_CurrentView == pv) {
			FileObject fo = pv.getFileObject();
			pv.setCurrent(false);
			pv.dispose();
			if (fo != null) {
				fo.setAttribute(PANEL_VIEW, null);
			}
			m_CurrentView = null;
			refreshView();
		}
	}

	/**
	 * Remove several views
	 * @param pvs a list of views
	 */
	public void removeViews(List<IPanelView> pvs) {
		Iterator<IPanelView> it = pvs.iterator();
		while (it.hasNext()) {
			IPanelView pv = it.next();
			removeView(pv);
		}
	}

	public void refreshView() {
		Iterator<ModelListener> it = m_Listeners.iterator();
		while (it.hasNext()) {
			it.next().viewChanged();
		}
	}

	public List<IPanelView> getPanelViews() {
		// The list always has one element, which is null when nothing is open. As a result, the
		// next and previous view actions never switch views here.
		return Collections.singletonList(m_CurrentView);
	}

	public void addModelListener(ModelListener ml) {
		m_Listeners.add(ml);
	}

	public void removeModelListener(ModelListener ml) {
		m_Listeners.remove(ml);
	}

	public void forceSaveAnyChanges() {
		if (m_CurrentView != null && m_CurrentView.canSave()) {
			try {
				m_CurrentView.save();
			}
			catch (Throwable t) {
				Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), t);
			}
		}
	}

	public boolean preSaveAnyChanges() {
		try {
			// The dialog appears only when the current view can be saved. Otherwise closing
			// proceeds.
			if (m_CurrentView == null || !m_CurrentView.canSave()) {
				return true;
			}
			ElixirFrame frame = Elixir.get(ElixirFrame.class);
			SaveChanges dlg = new SaveChanges(frame.getFrame());
			dlg.setLocationRelativeTo(frame.getFrame());
			frame.showModal(dlg);
			return !dlg.isCancelled();
		} catch (Exception ex) {
			// On error, the first call blocks closing and later calls allow it.
			Elixir.error(Bundle.ARCH.getString("MultiViewModel.ERROR_DURING_SAVE"),ex);
			if (m_ErrorClosing) {
				return true;
			}
			else {
				m_ErrorClosing = true;
				return false;
			}
		}
	}

	/* -----------------------------------------------------------------------
	 * 
	 * PROPERTIES
	 * 
	 * -----------------------------------------------------------------------
	 */
	protected List<ModelListener> m_Listeners = new ArrayList<ModelListener>();
	protected ElixirFrame        m_Frame;
	protected IPanelView         m_CurrentView;
	protected boolean            m_ErrorClosing;
}
