package com.alvator.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of rows, each a label and the component it names.
 */
public class LabelledPanel extends JPanel {
    private final int m_Gap;
    private int m_Row;

    public LabelledPanel() {
        this(2);
    }

    /**
     * @param gap the space around each label and component
     */
    public LabelledPanel(int gap) {
        super(new GridBagLayout());
        m_Gap = gap;
    }

    /**
     * Adds a row, naming the component and its label ("name" and "name-label").
     */
    public void addItem(String name, JLabel label, Component comp) {
        comp.setName(name);
        label.setName(name + "-label");
        addItem(label, comp);
    }

    public void addItem(JLabel label, Component comp) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = m_Row++;
        gc.insets = new Insets(m_Gap, m_Gap, m_Gap, m_Gap);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 0;
        add(label, gc);
        gc.gridx = 1;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        add(comp, gc);
        label.setLabelFor(comp);
    }
}
