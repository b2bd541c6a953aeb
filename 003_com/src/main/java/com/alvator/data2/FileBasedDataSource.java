/*
 * Base for file-backed data sources that adds three things: a dirty flag with change listeners, a
 * security object, and a lazily created cached file. These are handed out through getAdapter, and
 * any other adapter type goes to the superclass.
 */
package com.alvator.data2;

import com.alvator.arch.BasicSecurity;
import com.alvator.arch.CachedFile;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A base class for simple file-based data sources with dirty flag maintenance.</p>
 */

abstract public class FileBasedDataSource extends AbstractDataSource implements IDirtyState
{

    @Override
    public <T> T getAdapter(Class<T> type)
    {

        if(type == IDirtyState.class){
            return type.cast(this);
        }
        if (type == ICachedFile.class) {
            // Created on the first request and kept, so every later ICachedFile request returns
            // the same instance.
            if (m_CachedFile == null)
                m_CachedFile = new CachedFile();
            return type.cast(m_CachedFile);
        }
        if (type == ISecurity.class) {
            // Returns whatever setSecurity last stored, which starts as a BasicSecurity but may be
            // null if null was set.
            return type.cast(m_Security);
        }
        return super.getAdapter(type);
    }


    public ISecurity getSecurity()
    {
        return m_Security;
    }

    public void setSecurity(ISecurity security)
    {
        m_Security= security;
    }

    // Dirty State
    
    public boolean isDirty()
    {
        return m_IsDirty;
    }
    
    public void setDirty(boolean isDirty)
    {
        // Listeners hear only real changes, e.g. calling setDirty(true) twice notifies once, and
        // they are called in the order they were added.
        if(isDirty != m_IsDirty){
            m_IsDirty = isDirty;
            if(m_DirtyListeners != null){
                for(IDirtyState.Listener dl:m_DirtyListeners){
                    dl.dirtyStateChanged(this);
                }
            }
         }
    }
    
    public void addDirtyListener(IDirtyState.Listener dl)
    {
        if(m_DirtyListeners==null){
            m_DirtyListeners = new ArrayList<IDirtyState.Listener>();
        }
        // A listener added twice is notified twice, and each removeDirtyListener call removes only
        // one of its entries.
        m_DirtyListeners.add(dl);
    }
    
    public void removeDirtyListener(IDirtyState.Listener dl)
    {
        if(m_DirtyListeners != null){
            m_DirtyListeners.remove(dl);
        }
    }
    
    private ISecurity m_Security = new BasicSecurity();

    private boolean                       m_IsDirty;
    private List<IDirtyState.Listener>    m_DirtyListeners;
    private ICachedFile m_CachedFile;

}
