package com.alvator.v2.swing;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Encapsulates {@link JFileChooser} providing some additional features.
 * Offers more convenient ways of adding filters to the filter chooser.
 * Also, it keeps track of current directory for all instances of this filter chooser, so
 * that each new instance is opened immediately at the directory that was used last by some other
 * instance.
 */
public class JFileChooserEx extends JFileChooser
{
    /**
     * Shared by every instance and updated whenever a selection is read back.
     */
    private static String m_CurrentDirectory = System.getProperty("user.dir");


    public JFileChooserEx()
    {
        super(m_CurrentDirectory, FileSystemView.getFileSystemView());
        setFileSelectionMode(JFileChooser.FILES_ONLY);
    }

    public void setFilter(String ext, String desc)
    {
        setFileFilter(new MyFileFilter(ext, desc));
    }

    public void addFilter(String ext, String desc)
    {
        addChoosableFileFilter(new MyFileFilter(ext, desc));
    }

    @Override public File getSelectedFile()
    {
        File f = super.getSelectedFile();
        if (f != null)
            m_CurrentDirectory = f.getParent();
        return f;
    }

    @Override public File[] getSelectedFiles()
    {
        File[] f = super.getSelectedFiles();
        if (f.length > 0)
            m_CurrentDirectory = f[0].getParent();
        return f;
    }

    /**
     * Gets the first extension from the file filter currently selected by a user.
     *
     * @return File extension, e.g., ".dat". If the selected filter was not added through this class, returns null.
     */
    public String getFileFilterExtension()
    {
        FileFilter ff = getFileFilter();
        if (ff instanceof MyFileFilter)
            return ((MyFileFilter) ff).getExtension();
        return null;
    }

    public static String getLastDirectory()
    {
        return m_CurrentDirectory;
    }

    public static void setLastDirectory(String dirName)
    {
        m_CurrentDirectory = dirName;
    }


    private static class MyFileFilter extends FileFilter
    {
        private String[] m_Extension;
        private String m_Description;

        public MyFileFilter(String ext, String desc)
        {
            // The bar is quoted because split takes a regex, and a bare "|" would split between
            // every character. For example, ".txt|.log" gives [".txt", ".log"], and getExtension
            // returns ".txt".
            m_Extension = ext.split(Pattern.quote("|"));
            m_Description = desc;
        }

        public String getExtension() { return m_Extension[0]; }

        @Override public boolean accept(File f)
        {
            // Directories always pass the filter so the user can still navigate into them.
            if (f.isDirectory()) {
                return true;
            }
            for (int i=0; i<m_Extension.length; i++) {
                // Only the file name is lowercased, so extensions must be passed in lowercase to
                // match.
                if (f.getName().toLowerCase(Locale.ENGLISH).endsWith(m_Extension[i]))
                    return true;
            }
            return false;
        }

        @Override public String getDescription()
        {
            return m_Description;
        }
    };

}
