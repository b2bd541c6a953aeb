package com.alvator.ui;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box whose items can be replaced by an array.
 */
public class ElxComboBox extends JComboBox {
    public ElxComboBox() {
        super();
    }

    public void setModel(Object[] items) {
        setModel(new DefaultComboBoxModel(items));
    }
}
