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
 * A MultiViewModel allows multiple views to be opened simultaneously and
 * facilitates switching back and forth between them.
 * <p>
 * @see SingleViewModel
 */
public class MultiViewModel implements IPreSaver, Serializable, IViewModel {

    private static final long serialVersionUID = 1L;
 
    /**
     * Construct a view model for a particular frame
     * @param f the given frame
     */
    public MultiViewModel(ElixirFrame f) {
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
        // The view is cached on the file object under "PanelView" by addView, so reopening a file
        // that is already shown switches to its view instead of building a second one.
        IPanelView pv = (IPanelView) fo.getAttribute("PanelView");
        if (pv == null) {
            CreatePanelView worker = new CreatePanelView(fo);
            return worker.showPanelView();
        }
        else {
            setCurrentView(pv);
            return pv;
        }
    }
    
    /**
     * Show the UiNavigator
     * @param path
     */
    public void showUINavigator(final UINavigatorPath path) {
    	// Consumes one path element as a repository file name, and the rest of the path goes to
    	// that file's view. An unknown name does nothing.
    	if (path.hasNext()) {
            String name = path.next();
            Repository r = Elixir.get(Repository.class);
            final FileObject fo = r.getFile(name);
            if (fo != null) {
                // The callback looks the view up again with getView, since a newly created view is
                // not yet known when this call is made.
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
        IPanelView pv = (IPanelView) fo.getAttribute("PanelView");
        if (pv == null) {
            CreatePanelView worker = new CreatePanelView(fo, after);
            return worker.showPanelView();
        }
        else {
            setCurrentView(pv);
            // On the cached path the callback runs at once, on the calling thread, and the cursor
            // is reset here. On the create path the callback is handed to the worker instead.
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
        for (IPanelView pv : m_Views) {
            // Matching uses equals on the file object, so views without a file never match.
            if (fo.equals(pv.getFileObject())) {
                return pv;
            }
        }
        return null;
    }
    
    /**
     * Adds a view to this model
     * @param pv the given view object
     */
    public void addView(IPanelView pv) {
        FileObject fo = pv.getFileObject();
        if (fo != null) {
            fo.setAttribute("PanelView", pv);
        }
        // Duplicates are not checked, so adding the same view twice lists it twice.
        m_Views.add(pv);
    }
    
    /**
     * Sets the current view and updates the UI
     * @param pv the given view object
     */
    public void setCurrentView(IPanelView pv) {
        
        if (m_CurrentView != null) {
            m_CurrentView.setCurrent(false);
        } 
        m_CurrentView = pv;
        
        if (m_CurrentView != null) {
            m_CurrentView.setCurrent(true);
            int sz = m_Views.size();
            // Moving the current view to the end keeps m_Views in recency order. removeView relies
            // on this to fall back to the most recently shown remaining view.
            IPanelView last = m_Views.get(sz-1);
            if (last != m_CurrentView) {
                m_Views.remove(m_CurrentView);
                m_Views.add(m_CurrentView);
            }
        }
        // Listeners are notified even when pv was already current, and also when it is null.
        Iterator<ModelListener> it = m_Listeners.iterator();
        while (it.hasNext()) {
            ModelListener ml = it.next();
            ml.viewChanged();
        }
    }
    
    /**
     * Remove a view 
     * @param pv a view
     */
    public void removeView(IPanelView pv) {
        if (m_CurrentView == pv) {
            // The view is removed before a successor is chosen, so the new last element is the
            // view shown before this one.
            m_Views.remove(pv);
            
            FileObject fo = pv.getFileObject();
            // The view is disposed before the "PanelView" attribute is cleared. Once the attribute
            // is cleared, openFile builds a fresh view for this file.
            pv.dispose();
            if (fo != null) {
                fo.setAttribute("PanelView", null);
            }
            
            if (m_Views.isEmpty()) {
               setCurrentView(null);
            }
            else {
                int sz = m_Views.size();
                setCurrentView(m_Views.get(sz-1));
            }
        }
        else {
            m_Views.remove(pv);
            
            FileObject fo = pv.getFileObject();
            pv.dispose();
            if (fo != null) {
                fo.setAttribute("PanelView", null);
            }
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
            m_Views.remove(pv);
            
            FileObject fo = pv.getFileObject();
            pv.dispose();
            if (fo != null) {
                fo.setAttribute("PanelView", null);
            }
        }
        
        // The current view is replaced once, after all removals, and only if it was among the
        // views removed.
        if (pvs.contains(m_CurrentView)) {
            if (m_Views.isEmpty()) {
                setCurrentView(null);
            }
            else {
                int sz = m_Views.size();
                setCurrentView(m_Views.get(sz-1));
            }
        }
    }
    
    public void refreshView() {
        Iterator<ModelListener> it = m_Listeners.iterator();
        while (it.hasNext()) {
            it.next().viewChanged();
        }
    }
    
    public List<IPanelView> getPanelViews() {
        // This is a read-only view over the live list, not a copy. Callers that sort must copy it
        // first.
        return Collections.unmodifiableList(m_Views);
    }

    public void addModelListener(ModelListener ml) {
        m_Listeners.add(ml);
    }
    
    public void removeModelListener(ModelListener ml) {
        m_Listeners.remove(ml);
    }
    
    public void forceSaveAnyChanges() {
        Iterator<IPanelView> it = m_Views.iterator();
        while (it.hasNext()) {
            IPanelView pv = it.next();
            if (pv.canSave()) {
                try {
                    // Throwable is caught per view, so one failing save does not stop the others.
                    pv.save();
                }
                catch (Throwable t) {
                    Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), t);
                }
            }
        }
    }
    
    /**
     * Returns true when closing may proceed: either nothing can be saved, or the dialog was not
     * cancelled.
     */
    public boolean preSaveAnyChanges() {
        try {
            boolean itemsToSave = false;
            Iterator<IPanelView> it = m_Views.iterator();
            while (it.hasNext()) {
                IPanelView pv = it.next();
                if (pv.canSave()) {
                    itemsToSave = true;
                    break;
                }
            }

            if (itemsToSave) {
                ElixirFrame frame = Elixir.get(ElixirFrame.class);
                SaveChanges dlg = new SaveChanges(frame.getFrame());
                dlg.setLocationRelativeTo(frame.getFrame());
                frame.showModal(dlg);
                return !dlg.isCancelled();
            }
            return true;
        } catch (Exception ex) {
            Elixir.error(Bundle.ARCH.getString("MultiViewModel.ERROR_DURING_SAVE"),ex);
            // After an exception the first call returns false and stops the close. Any later call
            // returns true, so a repeated error does not keep the user from closing.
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
    protected List<IPanelView>   m_Views = new ArrayList<IPanelView>();
    protected IPanelView         m_CurrentView;
	protected boolean            m_ErrorClosing;
}
