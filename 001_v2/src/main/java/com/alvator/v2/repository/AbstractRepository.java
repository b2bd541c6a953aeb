/*
 * Maps repository-wide names of the form "[repository:]/fsName/path" onto the file systems
 * returned by getFileSystems. Each public method first strips the prefix with removePrefix and
 * takes the text before the first '/' as the file system name. It matches that name exactly and
 * hands the remainder to the file system's find, createFolder or createData. Lookups return null
 * when nothing matches, while the create methods throw IOException.
 */
package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An abstract base class for convenience implementations of the Repository interface.
 */
public abstract class AbstractRepository implements Repository
{
    // --------------------------------------------------- Public Interface
    public FileSystem getFileSystem( String name ) {
        // The first file system with an exactly equal name wins; null when none matches.
        for (FileSystem fs : getFileSystems()) {
            if (fs.getName().equals(name)) {
                return fs;
            }
        }
        return null;
    }

    public FileObject getFile( String nameValue ) {
        String name = nameValue;
        
        if (name == null) {
            return null;
        }
        
        // "repository:/reports/sales/q1.rml" becomes "reports/sales/q1.rml" here.
        name = removePrefix(name);
        
        int idx = name.indexOf('/');
        if (idx >= 0) {
            // For "reports/sales/q1.rml" the file system name is "reports", and "sales/q1.rml"
            // goes to its find.
            String fsName = name.substring(0,idx);
            for ( FileSystem fs : getFileSystems() ) {
                try {
                    String n = fs.getName();
                    if (fsName.equals(n)) {
                        String shortName = name.substring(fsName.length()+1);
                        return fs.find(shortName);
                    }
                } catch (FileNotFoundException ex) {
                    // keep trying the remaining filesystems
                }
            }
        } else {
            // A name with no '/' denotes a whole file system and yields its root.
            FileSystem fs = getFileSystem(name);
            if (fs != null) {
                return fs.getRoot();
            }
        }
        // Reached when no file system has the name or every one with that name misses the path.
        return null;
    }
    
    public FileObject createFolder( String nameValue ) throws IOException {
        String name = removePrefix(nameValue);
        
        FileSystem fs = getFileSystemPart(name);
        if (fs != null) {
            String n = fs.getName();
            // The file system name and its trailing '/' are cut off, so "reports/new" creates
            // "new" inside "reports"; a name with no '/' finds no file system and throws below.
            String shortName = name.substring(n.length() + 1);
            return fs.createFolder(shortName);
        } else {
            throw new IOException("Can't locate filesystem for " + name);
        }
    }
    
    public FileObject createData( String nameValue ) throws IOException {
        String name = removePrefix(nameValue);
        FileSystem fs = getFileSystemPart(name);
        if (fs != null) {
            String n = fs.getName();
            String shortName = name.substring(n.length() + 1);
            return fs.createData(shortName);
        } else {
            throw new IOException("Can't locate filesystem for " + name);
        }
    }

    public FileSystem getFileSystemPart( String nameValue ) {
        String name = removePrefix(nameValue);
        
        int idx = name.indexOf('/');
        if (idx >= 0) {
            String fsName = name.substring(0,idx);
            List<FileSystem> filesystems = getFileSystems();
            for ( FileSystem fs1 : filesystems ) {
                String n = fs1.getName();
                if (fsName.equals(n)) {
                    return fs1;
                }
            }
            // The list of known names is built only for the debug message, e.g. "Can't find x in
            // [reports,jobs]".
            StringBuilder sb = new StringBuilder();
            for ( Iterator<FileSystem> it = filesystems.iterator(); it.hasNext(); ) {
                sb.append(it.next().getName());
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
            m_Log.debug("Can't find " + fsName + " in [" + sb.toString() + "]");
        }
        return null;
    }

    public void dispose() {
        //do nothing, leave to gc!
    }

    
    // --------------------------------------------------- Protected Interface
    
    protected String removePrefix( String nameValue ) {
        String name = nameValue;
        // Strips the 11-character "repository:" prefix, then one leading '/'; both are optional,
        // so "repository:/a/b", "/a/b" and "a/b" all become "a/b".
        if (name.startsWith("repository:")) {
            name = name.substring(11);
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }
    
    // --------------------------------------------------- Local data
    private static final Logger m_Log = Logger.getLogger(AbstractRepository.class);
}
