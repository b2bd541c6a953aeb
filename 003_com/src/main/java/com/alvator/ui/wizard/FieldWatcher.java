/*
 * One listener for text documents, item state changes and list selections, registered on a page's
 * fields. Every event funnels into changed, which asks the wizard's current container to refresh
 * its buttons and message.
 */
package com.alvator.ui.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tells the wizard's container to re-check its buttons and message whenever a watched field
 * changes.
 */
public class FieldWatcher implements DocumentListener, ItemListener, ListSelectionListener {
    private final IWizard m_Wizard;

    /**
     * Holds the wizard rather than the container because the container is looked up on each event
     * and may not be set yet.
     */
    public FieldWatcher(IWizard wizard) {
        m_Wizard = wizard;
    }

    protected void changed() {
        IWizardContainer c = m_Wizard.getContainer();
        // Events are ignored while the wizard has no container.
        if (c != null) {
            c.updateButtons();
            c.updateMessage();
        }
    }

    public void insertUpdate(DocumentEvent e) {
        changed();
    }

    public void removeUpdate(DocumentEvent e) {
        changed();
    }

    public void changedUpdate(DocumentEvent e) {
        changed();
    }

    public void itemStateChanged(ItemEvent e) {
        changed();
    }

    public void valueChanged(ListSelectionEvent e) {
        changed();
    }
}
