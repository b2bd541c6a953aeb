package com.alvator.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser for saving a file, filtered by file extension.
 */
public class FileSaveDialog extends JFileChooser {
    public FileSaveDialog() {
        super();
        setDialogType(SAVE_DIALOG);
    }

    /**
     * Makes the extension filter the only one offered.
     */
    public void setFilter(String ext, String description) {
        resetChoosableFileFilters();
        removeChoosableFileFilter(getAcceptAllFileFilter());
        addFilter(ext, description);
    }

    /**
     * Adds a filter showing folders and files that end in the extension (with or without the
     * dot).
     */
    public void addFilter(String ext, String description) {
        final String suffix = ext.startsWith(".") ? ext : "." + ext;
        final String desc = description;
        addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(suffix.toLowerCase());
            }

            public String getDescription() {
                return desc;
            }
        });
    }
}
