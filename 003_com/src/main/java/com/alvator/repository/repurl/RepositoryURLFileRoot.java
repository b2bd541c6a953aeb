/*
 * Root wrapper that builds the entire wrapper tree eagerly when constructed and always reports
 * itself as a folder named after the file system.
 */
package com.alvator.repository.repurl;

import com.alvator.v2.repository.FileObject;

import java.io.IOException;

/**
 * The root of a repository URL file object tree
 */
public class RepositoryURLFileRoot extends RepositoryURLFileObject {
    public RepositoryURLFileRoot(RepositoryURLFileSystem fs, FileObject fo) throws IOException {
        super(fs, null, fo);
        buildTree(this);
    }

    public String getName() {
        return(m_FileSystem.getName());
    }

    public boolean isFolder() {
        return(true);
    }

    public boolean isData() {
        return(false);
    }

    /**
     * Depth-first: each wrapped child gets a wrapper added to its parent before its own children
     * are visited, so a root holding a/ with c inside yields root, then a, then c.
     */
    protected void buildTree(RepositoryURLFileObject fo) throws IOException {
        FileObject[] fos = fo.m_FO.getChildren();
        for (int i = 0; i < fos.length; i++) {
            RepositoryURLFileObject child = new RepositoryURLFileObject(m_FileSystem, fo, fos[i]);
            fo.addChild(child);
            buildTree(child);
        }
    }
}
