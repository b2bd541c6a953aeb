package com.alvator.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * A borderless scroll pane around a view.
 */
public class NimbusScrollPane extends JScrollPane {
    public NimbusScrollPane(Component view) {
        super(view);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
