package com.alvator.v2.repository;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * File utilities
 */
public class FileUtil
{
    /**
     * Rejects "/", "\\" and ":". Repository paths split the filesystem name off at the first "/".
     */
    public static boolean isValidFileSystemName( String name ) {
        if (name.indexOf("/") >= 0) {
            return false;
        }
        if (name.indexOf("\\") >= 0) {
            return false;
        }
        if (name.indexOf(":") >= 0) {
            return false;
        }
        return true;
    }
    
    /**
     * fs itself is skipped, by identity, so a filesystem can keep its own name when renamed.
     */
    public static boolean isUniqueFileSystemName( Repository r, FileSystem fs, String name ) {
        for (Iterator<FileSystem> it = r.getFileSystems().iterator(); it.hasNext();) {
            FileSystem fsIt = it.next();
            if (fsIt == fs) {
                continue;
            }
            String fsname = fsIt.getName();
            if (fsname != null && name.equals(fsname)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries "name.ext", then "name1.ext", "name2.ext" and so on, and creates the first name not
     * taken.
     */
    public static FileObject getUniqueChild(FileObject parent, String name, String ext) throws IOException
    {
        int idx = 0;
        String filename = name + "." + ext;
        while (parent.getChild(filename) != null) {
            filename = name + ++idx + "." + ext;
        }
        return parent.createData(filename);
    }
    
    /**
     * This is a convenience method for copying one file object to another.
     * @param from The source file.
     * @param to The destination file.
     * @throws IOException
     */
    public static void copy(FileObject from, FileObject to) throws IOException
    {
        InputStream in = from.getInputStream();
        OutputStream out = null;
        // The target stays locked for the whole transfer, and the lock is released on every path
        // out of the method.
        FileLock lock;
        try {
            lock = to.lock();
        } catch (IOException ex) {
            in.close();
            throw ex;
        }
        try {
            byte[] buff = new byte[8192];
            out = to.getOutputStream(lock);
            for (;;) {
                int len = in.read(buff);
                if (len > 0) {
                    out.write(buff, 0, len);
                } else {
                    break;
                }
            }
        } finally {
            in.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // Released here because the releaseLock call below is never reached once close
                    // throws.
                    lock.releaseLock();
                    throw ex;
                }
            }
            lock.releaseLock();
        }
    }

    /**
     * This is a convenience method for creating a deep copy of an item from a 
     * tree to another place.
     * If the target is in the same tree as the source and is the same parent
     * folder the names of the files are subject to special rules, modifying
     * them so they are unique.
     * 
     * @param source The file object to copy (plus all children if it is a
     *        folder).
     * @param targetParent The destination folder (It must exist as a folder and
     *        not be the source folder or inside it).
     * @throws IOException
     */
    public static void deepCopy(FileObject source, FileObject targetParent)
            throws IOException
    {
        // The source must not be a root, since its parent is compared next.
        if (isParentChild(source, targetParent)) {
            throw new IOException("Can't copy a folder to its own child");
        }
        
        // Copying into the source's own parent gives the new item a free name, e.g. "Copy of x".
        // Children then go into that new folder and keep their names. Elsewhere, existing files
        // are overwritten and existing folders are merged into.
        if (source.getParent().equals(targetParent)) {
            if (source.isData()) {
                String newName = getFreeName(targetParent, source.getName());
                FileObject target = targetParent.createData(newName);
                copy(source, target);
            } else { //FOLDER
                String newName = getFreeName(targetParent, source.getName());
                FileObject target = targetParent.createFolder(newName);
                for ( FileObject child : source.getChildren() ) {
                    deepCopy(child, target); //recursion!
                }
            }
        } else {
            if (source.isData()) {
                FileObject target = targetParent.getChild(source.getName());
                if (target == null) {
                    target = targetParent.createData(source.getName());
                }
                if (target.isFolder()) {
                    throw new IOException("Target already exists as a folder");
                }
                copy(source, target);
            } else {
                FileObject target = targetParent.getChild(source.getName());
                if (target == null) {
                    target = targetParent.createFolder(source.getName());
                }
                if (target.isData()) {
                    throw new IOException("Target already exists as a file");
                }
                for ( FileObject child : source.getChildren() ) {
                    deepCopy(child, target); //recursion!
                }
            }
        }
    }

    /**
     * Generates a name that is guranteed unique in the parent folder.
     * @param parent The folder the name must be unique in.
     * @param name The original name.
     * @return a new name.
     * @throws IOException
     */
    public static String getFreeName(FileObject parent, String name)
    throws IOException {
        // For example "a.rml" gives "Copy of a.rml", then "Copy 2 of a.rml", "Copy 3 of a.rml".
        String pattern1 = "Copy of {0}";
        String pattern2 = "Copy {0} of {1}";
        String test = MessageFormat.format(pattern1, name);
        if (parent.getChild(test) == null) {
            return test;
        } else {
            int no = 2;
            while (true) {
                // String.valueOf avoids MessageFormat's number grouping, so 1000 stays "1000"
                // rather than "1,000".
                test = MessageFormat.format(pattern2, String.valueOf(no), name);
                if (parent.getChild(test) != null) {
                    no++;
                } else {
                    return test;
                }
            }
        }
    }

    /**
     * This is a convenience method to determine if one file is anchestor of
     * another file (in the same tree).
     * @return True when the first parameter is an anchestor of the second
     *         parameter. False if the first parameter is not an anchestor
     *         of the second parameter.
     */
    public static boolean isParentChild(FileObject parent, FileObject child)
    {
        // Starts at the child itself, so an item counts as its own ancestor. Equality is by path.
        FileObject current = child;
        while (current != null) {
            if (parent.equals(current)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Gets the raw bytes of a file.
     * @param fo A readable file object.
     * @return An array of bytes representing the content of the file.
     * @throws IOException
     */
    public static byte[] getBytes(FileObject fo) throws IOException {
        InputStream is = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            is = fo.getInputStream();
            for (;;) {
                int len = is.read(buff);
                if (len > 0) {
                    baos.write(buff, 0, len);
                } else {
                    return baos.toByteArray();
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Gets the content of a file as a String (treats the file as
     * a text file).
     * @param fo A readable file object.
     * @return The content of the file as a String.
     * @throws IOException
     */
    public static String getString(FileObject fo) throws IOException {
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Decodes with the platform default charset. Every line gets "\n", so "\r\n" becomes
            // "\n" and a non-empty result always ends with a newline.
            InputStreamReader isr = new InputStreamReader(fo.getInputStream());
            br = new BufferedReader(isr);
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }
    
    /**
     * null gives "", and "a/b/c.rml" gives "c.rml".
     */
    public static String getLastPath(String path)
    {
        if (path == null) {
            return "";
        } else {
            int idx = path.lastIndexOf('/');
            if (idx >= 0) {
                return path.substring(idx+1);
            } else {
                return path;
            }
        }
    }
    
    public static String getNameWithoutExtension(String f)
    {
        // idx > 0 keeps a leading dot: ".cfg" is unchanged, and "a.b.rml" gives "a.b".
        int idx = f.lastIndexOf('.');
        if (idx > 0) {
            return f.substring(0, idx);
        } else {
            return f;
        }
    }
    
    public static String getExtension(String path)
    {
        int idx = path.lastIndexOf('.');
        if (idx > 0) {
            return path.substring(idx+1);
        } else {
            return "";
        }
    }
    
    /**
     * ext may come with or without a dot, and an empty ext removes the extension. For example
     * ("x.rml", "pdf") gives "x.pdf".
     */
    public static String setExtension(String filename, String ext) {
        String buff = FileUtil.getNameWithoutExtension(filename);
        if (ext.startsWith(".")) {
            return buff + ext;
        } else if (ext.length() > 0) {
            return buff + '.' + ext;
        } else {
            return buff;
        }
    }
    
    public static void putBytes(FileObject fo, byte[] bytes) throws IOException {
        FileLock lock = fo.lock();
        try {
            OutputStream os = fo.getOutputStream(lock);
            try {
                os.write(bytes);
            } finally {
                os.close();
            }
        } finally {
            // The lock is released even when the write throws.
            lock.releaseLock();
        }
    }
    
    /**
     * Only the six listed extensions have an attribute cleared; any other file is left unchanged.
     */
    public static void clearCachedAttributes(FileObject fo) {
        String ext = fo.getExtension();
        if ("ds".equals(ext)) {
            fo.setAttribute("DataSource", null);
        } else if ("rml".equals(ext)) {
            fo.setAttribute("RawReport", null);
        } else if ("pml".equals(ext)) {
            fo.setAttribute("Perspective", null);
        } else if ("pool".equals(ext)) {
            fo.setAttribute("ConnectionPool", null);
        } else if ("job".equals(ext)) {
            fo.setAttribute("Job", null);
        } else if ("trigger".equals(ext)) {
            fo.setAttribute("Trigger", null);
        }
    }
}
