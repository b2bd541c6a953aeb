package com.alvator.ui;

import com.alvator.v2.swing.JFileChooserEx;

/**
 * A file chooser for opening a file.
 */
public class FileLoadDialog extends JFileChooserEx {
    public FileLoadDialog() {
        super();
        setDialogType(OPEN_DIALOG);
    }
}
