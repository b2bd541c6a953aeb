/*
 * In-memory file system for a MockRepository, whose constructor builds a root folder with no
 * parent and an empty name for files and folders to hang below. Only the display name can change;
 * configuration, memento, type and read-only flag return fixed values and their setters keep
 * nothing.
 */
package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.AbstractFileSystem;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;

public class MockFileSystem extends AbstractFileSystem {

    public MockFileSystem(MockRepository r, String displayName) {
        m_Repository = r;
        m_DisplayName = displayName;
        m_Root = new MockFolder(this, null, "");
    }

    public Repository getRepository() {
        return m_Repository;
    }

    public FileObject getRoot() {
        return m_Root;
    }

    public String getConfiguration() {
        return "Mock";
    }

    /**
     * Reports the display name given to the constructor or to setDisplayName.
     */
    @Override
    public String getName() {
        return m_DisplayName;
    }

    public String getMemento() {
        return "Memento";
    }

    public String getType() {
        return "Mock";
    }
    
    public boolean isReadOnly() {
        return false;
    }

    public void setConfiguration(String name) throws IOException {
    }

    public void setDisplayName(String name) {
        m_DisplayName = name;
    }

    public void setMemento(String s) {
    }
                
    private MockRepository m_Repository;
    private MockFolder m_Root;
    private String m_DisplayName;
}
