/*
 * Event whose source is the Repository, carrying a FileSystem, an index and an add flag; isAdded
 * and isRemoved are exact opposites, so each event is one or the other.
 */
package com.alvator.repository;

import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.util.EventObject;

public class RepositoryEvent extends EventObject
    {
    public RepositoryEvent(final Repository r, final FileSystem fs, final int idx, final boolean add)
        {
        super(r);
        m_FileSystem = fs;
        m_Index = idx;
        m_IsAdded = add;
        }

    public Repository getRepository()
        {
        // The constructor passes the Repository to super, so this cast holds.
        return (Repository)getSource();
        }

    public FileSystem getFileSystem()
        {
        return m_FileSystem;
        }

    public int getIndex()
        {
        return m_Index;
        }

    public boolean isAdded()
        {
        return m_IsAdded;
        }

    public boolean isRemoved()
        {
        return !m_IsAdded;
        }

    private FileSystem m_FileSystem;
    private int     m_Index;
    private boolean m_IsAdded;
    }
