package com.alvator.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
 * Shows the colour chooser; a null initial colour starts at white.
 */
public class JColorChooserEx {
    private JColorChooserEx() {
    }

    /**
     * The chosen colour, or null if the user cancelled.
     */
    public static Color showDialog(Component parent, String title, Color initial) {
        return JColorChooser.showDialog(parent, title, initial == null ? Color.WHITE : initial);
    }

    public static Color showDialog(Component parent, Color initial) {
        return showDialog(parent, null, initial);
    }
}
