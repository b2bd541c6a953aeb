/*
 * JDialog builds its root pane through createRootPane, so every constructor gets the Escape
 * binding. Pressing Escape anywhere in the focused dialog calls cancel(), which a subclass can
 * override to react before the dialog closes.
 */
package com.alvator.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes through cancel().
 */
public class EscapableDialog extends JDialog {
    public EscapableDialog() {
        super();
    }

    public EscapableDialog(Frame owner) {
        super(owner);
    }

    public EscapableDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public EscapableDialog(Dialog owner) {
        super(owner);
    }

    public EscapableDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public EscapableDialog(Window owner, boolean modal) {
        // With a Window owner, modal maps to APPLICATION_MODAL and false to MODELESS.
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    protected JRootPane createRootPane() {
        JRootPane rp = super.createRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus.
        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        rp.getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        return rp;
    }

    /**
     * Called on Escape; closes the dialog. Subclasses override it to record the cancel.
     */
    public void cancel() {
        // Hiding a modal dialog returns control to the code that showed it; dispose then releases
        // the window.
        setVisible(false);
        dispose();
    }
}
