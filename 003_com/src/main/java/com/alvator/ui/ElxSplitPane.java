package com.alvator.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * A borderless split pane with a thin divider, so that split panes nest without doubled frames.
 */
public class ElxSplitPane extends JSplitPane {
    public ElxSplitPane(int orientation, Component first, Component second) {
        super(orientation, true, first, second);
        setBorder(BorderFactory.createEmptyBorder());
        setDividerSize(5);
    }
}
