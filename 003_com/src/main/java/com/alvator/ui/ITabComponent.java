package com.alvator.ui;

import javax.swing.JComponent;

/**
 * A tab of a tabbed properties dialog.
 */
public interface ITabComponent {
    String getName();

    String getMessage();

    void performFinish();

    JComponent getComponent();

    boolean containsProperty(String name);

    void entered();

    void exited();
}
