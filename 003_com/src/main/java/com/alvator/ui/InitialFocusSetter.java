/*
 * Gives a chosen component the keyboard focus the first time its window opens, using a one-shot
 * window listener.
 */
package com.alvator.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Gives a component the focus when its window opens.
 */
public class InitialFocusSetter {
    private InitialFocusSetter() {
    }

    public static void setInitialFocus(Window w, final Component c) {
        w.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                c.requestFocusInWindow();
                // Removing the listener here makes it act once, so the focus is not moved again if
                // the window is reopened.
                e.getWindow().removeWindowListener(this);
            }
        });
    }
}
