package com.alvator.ui;

import javax.swing.JFileChooser;

/**
 * A file chooser for opening a file.
 */
public class FileLoadDialog extends JFileChooser {
    public FileLoadDialog() {
        super();
        setDialogType(OPEN_DIALOG);
    }
}
