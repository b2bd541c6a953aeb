package com.alvator.ui;

import com.alvator.v2.swing.JFileChooserEx;

/**
 * A file chooser for saving a file.
 */
public class FileSaveDialog extends JFileChooserEx {
    public FileSaveDialog() {
        super();
        setDialogType(SAVE_DIALOG);
    }
}
