/*
 * Marks a window busy through its glass pane: start gives the glass pane a wait cursor and a mouse
 * listener, then shows it over the content; stop undoes each step. Calls should be paired on the
 * same root pane.
 */
package com.alvator.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JRootPane;

/**
 * Shows a wait cursor over a window, blocking mouse input through its glass pane.
 */
public class CursorUtil {
    /**
     * Empty on purpose: a visible glass pane with a mouse listener takes mouse events, so clicks
     * do not reach the components under it.
     */
    private static final MouseAdapter BLOCKER = new MouseAdapter() {
    };

    private CursorUtil() {
    }

    public static void startWaitCursor(JRootPane root) {
        Component glass = root.getGlassPane();
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glass.addMouseListener(BLOCKER);
        glass.setVisible(true);
    }

    public static void stopWaitCursor(JRootPane root) {
        Component glass = root.getGlassPane();
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        glass.removeMouseListener(BLOCKER);
        glass.setVisible(false);
    }
}
