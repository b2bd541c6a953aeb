package com.alvator.v2.repository;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;

/**
 * Static helpers for naming, copying and reading repository files and for string handling of file
 * names.
 */
public class FileUtil {
    /**
     * Rejects names with '/', '\\' or ':'; an empty name passes, and a null name throws
     * NullPointerException.
     */
    public static boolean isValidFileSystemName(String name) {
        if (name.indexOf("/") >= 0)
            return false;
        if (name.indexOf("\\") >= 0)
            return false;
        if (name.indexOf(":") >= 0)
            return false;
        return true;
    }

    /**
     * True when no other file system in r already uses name. fs is skipped by identity, so keeping
     * its current name is allowed, and unnamed file systems never clash.
     */
    public static boolean isUniqueFileSystemName(Repository r, FileSystem fs, String name) {
        for (FileSystem fsIt : r.getFileSystems()) {
            if (fsIt == fs)
                continue;
            String fsname = fsIt.getName();
            if (fsname == null)
                continue;
            if (name.equals(fsname))
                return false;
        }
        return true;
    }

    /**
     * Tries name.ext, then name1.ext, name2.ext and so on; with report.rml and report1.rml taken
     * it creates report2.rml.
     */
    public static FileObject getUniqueChild(FileObject parent, String name, String ext) throws IOException {
        int idx = 0;
        String filename = name + "." + ext;
        while (parent.getChild(filename) != null) {
            idx++;
            filename = name + idx + "." + ext;
        }
        return parent.createData(filename);
    }

    /**
     * The target stays locked for the whole write, and the lock is released on every path.
     */
    public static void copy(FileObject from, FileObject to) throws IOException {
        InputStream in = from.getInputStream();
        OutputStream out = null;
        FileLock lock = to.lock();
        try {
            byte[] buff = new byte[8192];
            out = to.getOutputStream(lock);
            while (true) {
                int len = in.read(buff);
                // read returns -1 at end of stream; with a non-empty buffer it never returns 0.
                if (len <= 0)
                    break;
                out.write(buff, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // The rethrow skips the release below, so the lock has to be released here
                    // first.
                    lock.releaseLock();
                    throw ex;
                }
            }
            lock.releaseLock();
        }
    }

    /**
     * Copies a file or folder tree into targetParent. In the same folder it gets a "Copy of" name.
     * Elsewhere it keeps its name, overwrites an existing file and merges into an existing folder.
     */
    public static void deepCopy(FileObject source, FileObject targetParent) throws IOException {
        FileObject target;
        // isParentChild is also true when targetParent is source itself; either case would copy
        // the folder into its own new copy.
        if (isParentChild(source, targetParent))
            throw new IOException("Can't copy a folder to its own child");
        if (source.getParent().equals(targetParent)) {
            // the copy is in the same folder
            if (source.isData()) {
                String newName = getFreeName(targetParent, source.getName());
                target = targetParent.createData(newName);
                copy(source, target);
            } else {
                String newName = getFreeName(targetParent, source.getName());
                target = targetParent.createFolder(newName);
                // Children go into the new folder, whose parent differs from theirs, so the
                // recursion keeps their names.
                for (FileObject child : source.getChildren()) {
                    deepCopy(child, target);
                }
            }
        } else {
            // The copy is in a different dir. The target does not have to exist
            if (source.isData()) {
                target = targetParent.getChild(source.getName());
                if (target == null)
                    target = targetParent.createData(source.getName());
                // An existing entry of the other kind is an error and is never replaced.
                if (target.isFolder())
                    throw new IOException("Target already exists as a folder");
                copy(source, target);
            } else {
                target = targetParent.getChild(source.getName());
                if (target == null)
                    target = targetParent.createFolder(source.getName());
                if (target.isData())
                    throw new IOException("Target already exists as a file");
                for (FileObject child : source.getChildren()) {
                    deepCopy(child, target);
                }
            }
        }
    }

    /**
     * Returns "Copy of X", else "Copy 2 of X", "Copy 3 of X", and so on. The number goes in as a
     * String so MessageFormat does not group it, for example 1000 as "1,000".
     */
    public static String getFreeName(FileObject parent, String name) throws IOException {
        String copy = "Copy of {0}";
        String copy2 = "Copy {0} of {1}";
        String test = MessageFormat.format(copy, name);
        if (parent.getChild(test) == null)
            return test;
        int no = 2;
        while (true) {
            test = MessageFormat.format(copy2, String.valueOf(no), name);
            if (parent.getChild(test) == null)
                return test;
            no++;
        }
    }

    /**
     * True when parent is child or any ancestor of it, compared with equals.
     */
    public static boolean isParentChild(FileObject parent, FileObject child) {
        FileObject current = child;
        while (current != null) {
            if (parent.equals(current))
                return true;
            current = current.getParent();
        }
        return false;
    }

    /**
     * Reads the whole content into memory; the stream is closed even when reading fails.
     */
    public static byte[] getBytes(FileObject fo) throws IOException {
        InputStream is = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            is = fo.getInputStream();
            while (true) {
                int len = is.read(buff);
                if (len <= 0)
                    break;
                baos.write(buff, 0, len);
            }
            return baos.toByteArray();
        } finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Decodes with the platform default charset. Each line, including the last, ends with '\n', so
     * "a\r\nb" becomes "a\nb\n" and an empty file gives "".
     */
    public static String getString(FileObject fo) throws IOException {
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStreamReader isr = new InputStreamReader(fo.getInputStream());
            br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null)
                    break;
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            if (br != null)
                br.close();
        }
    }

    /**
     * Only '/' separates: "a/b/c.rml" gives "c.rml", "a/" gives "", and null gives "".
     */
    public static String getLastPath(String path) {
        if (path == null)
            return "";
        int idx = path.lastIndexOf('/');
        if (idx >= 0)
            return path.substring(idx + 1);
        return path;
    }

    public static String getNameWithoutExtension(String f) {
        int idx = f.lastIndexOf('.');
        // idx > 0 keeps a leading dot, so ".project" stays whole and "a.b.c" gives "a.b".
        if (idx > 0)
            return f.substring(0, idx);
        return f;
    }

    public static String getExtension(String path) {
        int idx = path.lastIndexOf('.');
        // "a.tar.gz" gives "gz"; ".project" and "readme" give "".
        if (idx > 0)
            return path.substring(idx + 1);
        return "";
    }

    /**
     * ext may have a leading dot or not: ("a.txt", "pdf") and ("a.txt", ".pdf") both give "a.pdf",
     * and "" drops the extension.
     */
    public static String setExtension(String filename, String ext) {
        String buff = getNameWithoutExtension(filename);
        if (ext.startsWith("."))
            return buff + ext;
        if (ext.length() > 0)
            return buff + '.' + ext;
        return buff;
    }

    public static void putBytes(FileObject fo, byte[] bytes) throws IOException {
        // The lock is released even when the write fails.
        FileLock lock = fo.lock();
        try {
            OutputStream os = fo.getOutputStream(lock);
            os.write(bytes);
            os.close();
        } finally {
            lock.releaseLock();
        }
    }

    /**
     * Sets to null the one attribute tied to this file's extension; other extensions are left
     * alone.
     */
    public static void clearCachedAttributes(FileObject fo) {
        String ext = fo.getExtension();
        if ("ds".equals(ext))
            fo.setAttribute("DataSource", null);
        else if ("rml".equals(ext))
            fo.setAttribute("RawReport", null);
        else if ("pml".equals(ext))
            fo.setAttribute("Perspective", null);
        else if ("pool".equals(ext))
            fo.setAttribute("ConnectionPool", null);
        else if ("job".equals(ext))
            fo.setAttribute("Job", null);
        else if ("trigger".equals(ext))
            fo.setAttribute("Trigger", null);
    }
}
