/*
 * Base for one tab of a PropertyDialog: subclasses give the tab name and apply, may override
 * verify, and build their form with the add helpers. The helpers lay out a two-column GridBag
 * form, with labels in column 0 and fields in column 1, and each call starts a new row through
 * RELATIVE gridy. Their constraints only take effect when the subclass has set a GridBagLayout on
 * the panel.
 */
package com.alvator.awt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public abstract class PropertyPanel extends JPanel
{
    public static final int PANEL_WIDTH = 360;
    public static final int PANEL_HEIGHT = 220;

    /**
     * Preferred and minimum size are both fixed, so every tab requests 360 by 220 whatever its
     * content, and the dialog's pack sizes to that.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(PANEL_WIDTH, PANEL_HEIGHT);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(PANEL_WIDTH, PANEL_HEIGHT);
    }

    public abstract String getPanelName();
    public abstract void apply();
    /**
     * Accepts by default; PropertyDialog calls this on all tabs before any apply, and an override
     * returning false stops the whole dialog from applying.
     */
    public boolean verify()
    {
        return true;
    }

    protected JLabel addLabel(String name)
    {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        // Labels sit at the top-right of their cell, next to the field on their right, even when
        // that field is a tall text area.
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.ipadx = 5;
        JLabel label = new JLabel(name);
        add(label, gc);
        return label;
    }

    protected JTextArea addTextArea(int rows, boolean wordWrap)
    {
        JTextArea ta = new JTextArea(rows, 16);
        if (wordWrap) {
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
        }
        // Wrapped lines never overflow sideways, so the horizontal scrollbar is switched off in
        // that case.
        addComponent(new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                wordWrap ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        return ta;
    }

    protected JTextField addTextField()
    {
        JTextField tf = new JTextField(16);
        addComponent(tf);
        return tf;
    }

    protected void addComponent(JComponent c)
    {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1;
        // Combo boxes get no vertical weight, so spare height goes to text areas instead of
        // stretching a single-line combo.
        gc.weighty = c instanceof JComboBox ? 0 : 1;
        gc.fill = GridBagConstraints.BOTH;
        add(c, gc);
    }

    /**
     * Same as the one-argument form, but the caller chooses how much of the spare vertical space
     * this row takes.
     */
    protected void addComponent(JComponent c, double weighty)
    {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1;
        gc.weighty = weighty;
        gc.fill = GridBagConstraints.BOTH;
        add(c, gc);
    }
}
