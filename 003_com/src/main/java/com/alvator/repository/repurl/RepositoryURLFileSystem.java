/*
 * Exposes one repository location, obtained through Elixir, as a read-only file system. setURL and
 * refresh look the location up and replace the root with a freshly built RepositoryURLFileRoot.
 * The display name and URL are saved and restored through a memento string. No tree exists until a
 * URL is set directly or through setMemento.
 */
package com.alvator.repository.repurl;

import com.alvator.arch.Elixir;
import com.alvator.repository.AbstractFileSystem;
import com.alvator.util.StringMap;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;

/**
 * The file system accessed by a repository URL
 */
public class RepositoryURLFileSystem extends AbstractFileSystem {
    public static final String TYPE = "repository-url";

    protected String m_URL;
    protected String m_DisplayName;

    public RepositoryURLFileSystem() {
    }

    public RepositoryURLFileSystem(String url) throws IOException {
        setURL(url);
    }

    public void setURL(String url) throws IOException {
        // The stored URL drops a leading repository: prefix, while the lookup below uses the URL
        // as given.
        m_URL = trimRepositoryPrefix(url);
        Repository r = Elixir.get(Repository.class);
        FileObject root = r.getFile(url);
        if (root == null) {
            throw new IOException("Can't find location: " + url);
        } else {
            m_Root = new RepositoryURLFileRoot(this, root);
        }
    }

    @Override
    public String getMemento() {
        // Uses the keys display and root, the same ones setMemento reads back.
        StringMap map = new StringMap();
        map.put("display", m_DisplayName);
        map.put("root", m_URL);
        return(map.asString());
    }

    @Override
    public void setMemento(String s) {
        try {
            StringMap map = new StringMap(s);
            // The display name is set before setURL, so it is kept even when the lookup fails and
            // the IOException is rethrown unchecked.
            m_DisplayName = map.get("display");
            setURL(map.get("root"));
        } catch (IOException ex) {
            throw new RuntimeException("setMemento failed: " + ex, ex);
        }
    }

    @Override
    public String getName() {
        if (m_DisplayName == null) {
            if (m_URL == null) {
                return("<Error>");
            } else {
                // Chop extension
                String name = m_URL;
                int idx = name.lastIndexOf('.');
                if (idx > 0) {
                    name = name.substring(0, idx);
                }
                return(name);
            }
        } else {
            return(m_DisplayName);
        }
    }

    @Override
    public void setName(String name) {
        m_DisplayName = name;
    }

    @Override
    public String getConfiguration() {
        return(m_URL);
    }

    @Override
    public void setConfiguration(String name) {
        // Only replaces the stored URL; the tree changes on the next refresh.
        m_URL = name;
    }

    @Override
    public String getType() {
        return(TYPE);
    }

    @Override
    public void refresh() {
        try {
            Repository r = Elixir.get(Repository.class);
            FileObject root = r.getFile(m_URL);
            if (root == null) {
                throw new IOException("Can't find location: " + m_URL);
            } else {
                m_Root = new RepositoryURLFileRoot(this, root);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Error refreshing " + m_URL + " : " + ex);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    private static String trimRepositoryPrefix(String url) {
        if (url.startsWith("repository:")) {
            // Eleven is the length of repository:, so repository:/a/b becomes /a/b.
            return url.substring(11);
        }
        return url;
    }
}
