package com.alvator.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/**
 * Reads and writes text on the system clipboard.
 */
public class ClipboardUtil {
    private ClipboardUtil() {
    }

    /**
     * The clipboard's text, or null if it holds none.
     */
    public static String getText() {
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                return (String) cb.getData(DataFlavor.stringFlavor);
            }
        } catch (Exception ex) {
            // No clipboard or no text on it.
        }
        return null;
    }

    public static void setText(String text) {
        StringSelection sel = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }
}
