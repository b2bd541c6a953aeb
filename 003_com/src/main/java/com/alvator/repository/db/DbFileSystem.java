/*
 * File system that keeps its contents in one database table, reached through static DBFS calls.
 * Setting the table, directly or through setConfiguration or setMemento, calls refresh. refresh
 * creates the table if needed, rebuilds the root tree from it and notifies file system listeners.
 * DbFileObject calls back here for each row operation, and most failures are logged and turned
 * into a false, null or IOException result.
 */
package com.alvator.repository.db;

import com.alvator.repository.AbstractFileSystem;
import com.alvator.repository.FileEvent;
import com.alvator.util.StringMap;
import com.alvator.v2.repository.FileObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DbFileSystem extends AbstractFileSystem {
    public static final String TYPE = "jdbc";
    private static final Logger m_Log = Logger.getLogger(DbFileSystem.class);

    public FileObject getRoot() {
        return m_Root;
    }

    public String getName() {
        // The display name falls back to the table name when none was set.
        if (m_DisplayName == null) {
            return m_Table;
        } else {
            return m_DisplayName;
        }
    }

    public void setName(String name) {
        m_DisplayName = name;
    }

    public String getConfiguration() {
        return m_Table;
    }

    public void setConfiguration(String name) {
        m_Table = name;
        refresh();
    }

    public String getType() {
        return TYPE;
    }

    public void refresh() {
        try {
            if (!DBFS.tableExists(m_Table)) {
                DBFS.createTable(m_Table);
            }
            // m_Root is assigned only after the new root is fully built, so if building fails the
            // earlier tree stays in place and the error is only logged.
            m_Root = new DbFileRoot(this, m_Table);
            FileEvent ev = new FileEvent(m_Root);
            m_FCLSupport.dispatchEvent(ev, 3);
        } catch (Exception ex) {
            m_Log.error("Can't refresh DbFileSystem: " + ex, ex);
        }
    }

    public String getMemento() {
        StringMap map = new StringMap();
        map.put("displayName", m_DisplayName);
        map.put("table", m_Table);
        return map.asString();
    }

    public void setMemento(String memento) {
        StringMap map = new StringMap(memento);
        // The name is restored before setTable so the refresh that setTable triggers already sees
        // it.
        setName(map.get("displayName"));
        setTable(map.get("table"));
    }

    public String getTable() {
        return m_Table;
    }

    public void setTable(String table) {
        m_Table = table;
        refresh();
    }

    public DbFileObject newDbFileObject(DbFileObject parent, String name)
            throws IOException {
        // For a root named docs, parent path docs/a and name x.txt, docs/a/x.txt becomes a/x.txt,
        // the relative form that DbFileRoot splits when loading.
        String path = parent.getPath() + "/" + name;
        // strip the root name (the file system's display name) and its separator
        path = path.substring(getName().length() + 1);
        try {
            DBFS.FSId id = DBFS.createFile(m_Table, path);
            return new DbFileObject(this, parent, id.id, name, id.lastModified);
        } catch (SQLException ex) {
            m_Log.warn("Can't newDbFileObject " + m_Table + ":" + name, ex);
            throw new IOException("Can't newDbFileObject " + m_Table + ":" + name);
        }
    }

    public OutputStream getOutputStream(DbFileObject fo, boolean append) {
        try {
            // Returns null after logging when the database call fails.
            return DBFS.getOutputStream(m_Table, fo, append);
        } catch (SQLException ex) {
            m_Log.warn("Can't getOutputStream " + m_Table + ":" + fo.m_Id, ex);
            return null;
        }
    }

    public InputStream getInputStream(int id) throws FileNotFoundException {
        try {
            return DBFS.getInputStream(m_Table, id);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, not only an SQL error, surfaces as FileNotFoundException with the
            // original message.
            throw new FileNotFoundException("Record " + id + " not found: " + ex);
        }
    }

    public boolean rename(DbFileObject fo, String newName) {
        try {
            DBFS.rename(m_Table, fo, newName);
        } catch (SQLException ex) {
            m_Log.warn("Can't rename " + m_Table + ":" + fo.m_Id, ex);
            // False tells DbFileObject.rename to keep the old name and send no event.
            return false;
        }
        return true;
    }

    public boolean delete(int id) {
        try {
            // Ids of zero or below touch no row and still report success, so the caller goes on to
            // detach the node.
            if (id > 0) {
                DBFS.delete(m_Table, id);
            } else {
                m_Log.warn("Attempt to delete dbfs folder (id==0)");
            }
        } catch (SQLException ex) {
            m_Log.warn("Can't delete " + m_Table + ":" + id, ex);
            return false;
        }
        return true;
    }

    public boolean isReadOnly() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    private String m_DisplayName;
    private String m_Table;
}
