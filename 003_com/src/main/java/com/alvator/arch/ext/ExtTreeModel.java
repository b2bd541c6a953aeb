/*
 * Builds a tree model of the entries inside the jar files found directly in one directory. The
 * constructor lists the directory once and passes each file to the file-level buildTree, which
 * opens each jar and splits every entry path on "/". The path-level buildTree then finds or
 * creates one parent node per folder segment through buildParent, and adds the last segment as a
 * leaf through buildLeaf. Every jar feeds the same root, so a package found in several jars
 * appears as one branch, and getChild is how these lookups find nodes that already exist.
 */
package com.alvator.arch.ext;

import com.alvator.icons.StandardIcons;
import com.alvator.tree.TLeaf;
import com.alvator.tree.TModel;
import com.alvator.tree.TNode;
import com.alvator.tree.TParent;
import com.alvator.tree.TRoot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * TreeModel of the ext directory.
 *
 */
public class ExtTreeModel extends TModel {
    public static final Icon ROOT = StandardIcons.FOLDER;
    public static final Icon PARENT = StandardIcons.FOLDER;
    public static final Icon LEAF = StandardIcons.CLASS;

    private final TRoot m_Root;

    /**
     * Constructor.
     *
     * @param dir the directory to start scanning in
     */
    public ExtTreeModel(File dir) {
        // The root has an empty name and the folder icon, and m_Root keeps it typed as TRoot so
        // entries can be attached without casting.
        super(new TRoot("", ROOT));
        m_Root = (TRoot) getRoot();

        // Files to exclude
        ArrayList<String> fileNamesExclude = new ArrayList<String>();
        // Names are compared exactly against File.getName(), so a renamed jar is not excluded.
        fileNamesExclude.add("AdhocCore.jar");
        fileNamesExclude.add("AdhocCube.jar");
        fileNamesExclude.add("AdhocData.jar");
        fileNamesExclude.add("AdhocReport.jar");
        fileNamesExclude.add("SCore.jar");
        fileNamesExclude.add("scala-library.jar");


        // listFiles returns null when dir is not a directory or cannot be read, which leaves only
        // the root. Subdirectories are not scanned.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                buildTree(m_Root, f, fileNamesExclude);
            }
        }
    }

    private void buildTree(TParent parent, File f, ArrayList<String> fileNamesExclude) {
        // Excluded files check
        String fileName = f.getName();
        if (fileNamesExclude.contains(fileName)) {
            return;
        }

        // Only names ending in ".jar" are read; any other file or directory adds nothing.
        if (fileName.endsWith(".jar")) {
            try {
                JarFile jar = new JarFile(f);
                try {
                    Enumeration<JarEntry> en = jar.entries();
                    while (en.hasMoreElements()) {
                        JarEntry entry = en.nextElement();
                        if (!entry.isDirectory()) {
                            String entryName = entry.getName();
                            // Skips manifest and signature entries. Comparing in upper case with a
                            // fixed locale also matches "meta-inf/", and the result does not
                            // depend on the default locale.
                            if (!entryName.toUpperCase(Locale.ENGLISH).startsWith("META-INF")) {
                                // For example, "com/foo/Bar.class" gives ["com", "foo",
                                // "Bar.class"].
                                String[] ss = entryName.split("/");
                                // Each entry is added below the shared root, so all jars build one
                                // tree together.
                                buildTree(m_Root, ss);
                            }
                        }
                    }
                } finally {
                    // The jar is closed in finally, so the file is released even when reading its
                    // entries throws.
                    jar.close();
                }
            } catch (IOException ex) {
                // A jar that cannot be opened or read is logged and skipped, and scanning goes on
                // with the next file. Entries added before the failure stay in the tree.
                m_Log.warn("Can't read jar: " + f.getAbsolutePath());
            }
        }
    }

    private void buildTree(TParent parent, String[] entry) {
        TParent current = parent;
        // For ["com", "foo", "Bar.class"] this loop finds or creates "com" and then "foo". An
        // entry with a single segment skips the loop and becomes a leaf directly under parent.
        for (int i = 0; i < entry.length - 1; i++) {
            current = buildParent(current, entry[i]);
        }
        buildLeaf(current, entry[entry.length - 1]);
    }

    private TParent buildParent(TParent parent, String name) {
        TNode child = getChild(parent, name);
        if (child != null) {
            if (child instanceof TParent) {
                return (TParent) child;
            } else {
                // This happens when one jar has a file named like a folder in another jar, such as
                // "x" and "x/y.class". The exception is not caught here, so it ends the
                // constructor.
                throw new RuntimeException("child is both a parent and a leaf: " + name);
            }
        } else {
            return new TParent(parent, name, PARENT);
        }
    }

    private TLeaf buildLeaf(TParent parent, String name) {
        TNode child = getChild(parent, name);
        if (child != null) {
            if (child instanceof TLeaf) {
                // A duplicate entry, such as the same class in two jars, reuses the existing leaf
                // instead of adding a second one.
                return (TLeaf) child;
            } else {
                throw new RuntimeException("child is both a leaf and a parent: " + name);
            }
        } else {
            return new TLeaf(parent, name, LEAF);
        }
    }

    /**
     * Scans the children in order and returns the first one whose name matches exactly, or null
     * when none does.
     */
    private TNode getChild(TNode parent, String name) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            TNode child = parent.getChildAt(i);
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    private static final Logger m_Log = Logger.getLogger(ExtTreeModel.class);
}
