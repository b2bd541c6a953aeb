/*
 * Shows a modal dialog that lists each view whose canSave is true, each with a ticked check box.
 * The views come from a given collection or from the current view model. Select All and Deselect
 * All set every box. OK saves each ticked view, marks the dialog completed and closes it, while
 * Cancel only closes it. Callers read isCancelled after the dialog closes to learn whether OK was
 * pressed.
 */
package com.alvator.arch;

import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.WizardMessageBar;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that lets the user choose which views to save changes for.
 */
public class SaveChanges extends EscapableDialog {
    
    private static final long serialVersionUID = 1L;

    /**
     * Constructor: displays a dialog box allowing you to choose which
     * views to save changes for.
     * @param frame the parent frame
     */
    public SaveChanges(JFrame frame) {
        this(frame,getAllPanelViews());
    }
    
    /**
     * Constructor: displays a dialog box allowing you to choose which
     * views to save changes for.
     * @param frame the parent frame
     * @param pvs   the list of views to choose from
     */
    public SaveChanges(JFrame frame, Collection<IPanelView> pvs) {
        super(frame,true);
        // The window's close box does nothing, so the dialog is left through its buttons.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(Bundle.ARCH.getString("SaveAnyChanges.Close"));
        
        Box box = Box.createVerticalBox();
        for(IPanelView pv : pvs) {
            if (pv.canSave()) {
                Checker ch = new Checker(pv);
                box.add(ch.checkBox);
                m_Checkers.add(ch);
            }
        }
        getContentPane().add(new JScrollPane(box), BorderLayout.CENTER);
        
        WizardMessageBar bar = new WizardMessageBar();
        bar.setTitle(Bundle.ARCH.getString("SaveAnyChanges.Title"));
        // The singular message is used only when there is exactly one savable view; zero or
        // several views get the plural message.
        if (m_Checkers.size() == 1) {
            bar.setMessage(Bundle.ARCH.getString("SaveAnyChanges.MessageOne"));
        }
        else {
            bar.setMessage(Bundle.ARCH.getString("SaveAnyChanges.MessageMany"));
        }
        getContentPane().add(bar, BorderLayout.NORTH);
        
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The strings passed to CodeBlock match the public method names below, so keep them in
        // step when renaming those methods.
        south.add(SwingFactory.newButton("SelectAll", new CodeBlock(this, "selectAll")));
        south.add(SwingFactory.newButton("DeselectAll",  new CodeBlock(this, "deselectAll")));
        south.add(SwingFactory.newOkButton(new CodeBlock(this, "saveSelected")));
        south.add(SwingFactory.newCancelButton(new CodeBlock(this, "cancel")));
        getContentPane().add(south, BorderLayout.SOUTH);
        Bundle.ARCH_MAP.injectComponents("SaveAnyChanges.", getContentPane());
        pack();
        // Calling setSize after pack replaces the packed size with a fixed 500 by 400.
        setSize(500,400);
    }
    
    public void selectAll() {
        for(Checker ch : m_Checkers) {
            ch.checkBox.setSelected(true);
        }
    }
    
    public void deselectAll() {
        for(Checker ch : m_Checkers) {
            ch.checkBox.setSelected(false);
        }
    }
    
    public void saveSelected() {
        for(Checker ch : m_Checkers) {
            if (ch.checkBox.isSelected()) {
                try {
                    ch.panelView.save();
                } 
                catch (IOException ex) {
                    // A failed save is reported with the view's name, and the loop goes on with
                    // the remaining views. The dialog still counts as completed.
                    String msg = I18NUtil.getString(Bundle.ARCH, "SaveChanges.CANT_SAVE_X", ch.panelView.getName());
                    Elixir.error(msg, ex);
                }
            }
        }
        m_IsCompleted = true;
        dispose();
    }
    
    public void cancel() {
        dispose();
    }
    
    /**
     * Returns true unless saveSelected has run, so closing through Cancel or any other route reads
     * as cancelled.
     */
    public boolean isCancelled() {
    	return !m_IsCompleted;
    }
    
    private List<Checker> m_Checkers = new ArrayList<Checker>();
    private boolean m_IsCompleted;
    
    /**
     * The one-argument constructor uses this to list every view of the registered view model.
     */
    private static Collection<IPanelView> getAllPanelViews() {
        IViewModel model = Elixir.get(IViewModel.class);
        return model.getPanelViews();
    }
    
    /**
     * Pairs a savable view with its check box, which starts ticked and shows the view's name.
     */
    private static class Checker {
        
        public Checker(IPanelView pv) {
            panelView = pv;
            checkBox  = new JCheckBox();
            checkBox.setText(panelView.getName());
            checkBox.setSelected(true);
        }
        
        public IPanelView panelView;
        public JCheckBox checkBox;
    }
}
