/*
 * Root folder that builds the whole in-memory tree from the table's stored file paths as soon as
 * it is constructed. Each record path is split on slashes and walked from the root, reusing
 * existing children and creating missing ones.
 */
package com.alvator.repository.db;

import com.alvator.v2.repository.FileLock;

import java.io.IOException;
import java.sql.SQLException;

public class DbFileRoot extends DbFileObject {
    public DbFileRoot(DbFileSystem fs, String table) throws IOException {
        // m_Name holds the table name used for loading; getName reports the file system's name
        // instead.
        super(fs, null, 0, table, 0L);
        buildTree();
    }

    public String getName() {
        return m_FileSystem.getName();
    }

    public void delete(FileLock lock) throws IOException {
        throw new IOException("Cannot delete root");
    }

    protected void buildTree() throws IOException {
        try {
            for (DBFS.FSId id : DBFS.getIds(m_Name)) {
                construct(id);
            }
        } catch (SQLException ex) {
            // SQL failures become an IOException that keeps the SQLException as its cause.
            IOException ioex = new IOException("Can't build tree: " + ex);
            ioex.initCause(ex);
            throw ioex;
        }
    }

    protected void construct(DBFS.FSId id) {
        String[] steps = id.name.split("/");
        construct(this, id, steps, 0);
    }

    protected void construct(DbFileObject curr, DBFS.FSId id, String[] steps,
                             int step) {
        if (step == steps.length) {
            return;
        }
        // Empty segments from a leading or doubled slash are skipped: /a//b.txt gives "", a, "",
        // b.txt, and only a and b.txt become nodes.
        if (steps[step].length() == 0) {
            construct(curr, id, steps, step + 1);
        } else {
            DbFileObject child = (DbFileObject) curr.getChild(steps[step]);
            if (child == null) {
                // Only the last segment becomes a data node with the record's id and time; earlier
                // segments become folders with id 0.
                if (step == (steps.length - 1)) {
                    child = new DbFileObject(m_FileSystem, curr, id.id, steps[step],
                            id.lastModified);
                } else {
                    child = new DbFileObject(m_FileSystem, curr, 0, steps[step], 0L);
                }
                curr.addChild(child);
            }
            construct(child, id, steps, step + 1);
        }
    }
}
