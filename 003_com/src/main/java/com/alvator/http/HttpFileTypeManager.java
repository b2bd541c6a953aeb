package com.alvator.http;

import com.alvator.v2.repository.FileObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpFileTypeManager
{


    public static IFileType getFileType(String ext)
    {
        if (ext == null)
            return null;
        // Only ext is lowercased here; addFileType stores the extension as returned, and a later
        // type with the same extension replaces the earlier one.
        return m_FileTypes.get(ext.toLowerCase());
    }

    public static void addFileType(IFileType ft)
    {
        m_FileTypes.put(ft.getExtension(), ft);
    }
    
    /**
     * Factories run in registration order, each appending to the same list.
     */
    public static List<IFileAction> getFileActions(FileObject fo) {
        List<IFileAction> list = new ArrayList<IFileAction>();
        for (IFileActionFactory faf : m_FolderFactories) {
            faf.buildFileActions(fo, list);
        }        
        return list;
    }
    
    public static void addFileActionFactory(IFileActionFactory faf) {
        m_FolderFactories.add(faf);
    }
    
    public static void removeFileActionFactory(IFileActionFactory faf) {
        m_FolderFactories.remove(faf);
    }
    
    /**
     * Scan the FileActionFactories to find one that is assignable to 
     * the specified class and return that.
     * @param cls the class of the desired factory
     * @return the FileActionFactory, or null if none can be found
     */
    public static <T> T getFileActionFactory(Class<T> cls) {
        // Returns the first registered factory that is an instance of cls, so registration order
        // decides when several match.
        for (IFileActionFactory fa : m_FolderFactories) {
            if (cls.isAssignableFrom(fa.getClass()))
                return cls.cast(fa);
        }
        return null;
    }

    // Inner state
    
    private static List<IFileActionFactory> m_FolderFactories = new ArrayList<IFileActionFactory>();
    private static Map<String,IFileType> m_FileTypes = new HashMap<String,IFileType>();
}
