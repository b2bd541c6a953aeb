/*
 * Keeps ITabComponent tabs in a list that stays in step with the tabbed pane, so a selected pane
 * index maps straight back to its component. A tab change calls exited on the old component and
 * entered on the new one, then puts the new one's message in the header bar. OK runs performFinish
 * on every tab in the order they were added, records success for isOk, asks the repainter to
 * repaint if there is one, and closes the dialog.
 */
package com.alvator.ui.property;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.alvator.ui.EscapableDialog;
import com.alvator.ui.ITabComponent;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.WizardMessageBar;

/**
 * A dialog of property tabs. OK lets every tab perform its finish, then asks the repainter (if
 * any) to repaint; Cancel drops the edits.
 */
public class PropertyDialog extends EscapableDialog {
    private final JTabbedPane m_Tabs = new JTabbedPane();
    /**
     * This list must stay in the same order as m_Tabs, because tabChanged and selectProperty use a
     * pane index directly as a list index.
     */
    private final List<ITabComponent> m_Components = new ArrayList<ITabComponent>();
    private final WizardMessageBar m_Bar = new WizardMessageBar();
    private final IApplyRepainter m_Repainter;
    /**
     * The tab last told entered, or null before any selection.
     */
    private ITabComponent m_Current;
    private boolean m_Ok;

    public PropertyDialog(JFrame frame, boolean modal, String title, IApplyRepainter repainter) {
        super(frame, modal);
        setTitle(title);
        m_Repainter = repainter;
        m_Bar.setTitle(title);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = SwingFactory.newOkButton();
        ok.addActionListener(e -> ok());
        south.add(ok);
        south.add(SwingFactory.newCancelButton(e -> cancel()));
        getContentPane().add(m_Bar, BorderLayout.NORTH);
        getContentPane().add(m_Tabs, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        m_Tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                tabChanged();
            }
        });
    }

    public void addTab(ITabComponent tab) {
        m_Components.add(tab);
        // The list is updated before the pane because adding the first tab makes the pane select
        // it and fire a change event, and tabChanged already reads the list at that point.
        m_Tabs.addTab(tab.getName(), tab.getComponent());
    }

    /**
     * Shows the first tab that holds the property.
     */
    public void selectProperty(String id) {
        for (int i = 0; i < m_Components.size(); i++) {
            if (m_Components.get(i).containsProperty(id)) {
                m_Tabs.setSelectedIndex(i);
                return;
            }
        }
    }

    private void tabChanged() {
        int idx = m_Tabs.getSelectedIndex();
        // A negative index means no tab is selected.
        ITabComponent now = idx < 0 ? null : m_Components.get(idx);
        // Repeated events for the same tab are dropped so that entered and exited calls stay
        // paired.
        if (now == m_Current) {
            return;
        }
        if (m_Current != null) {
            m_Current.exited();
        }
        m_Current = now;
        if (now != null) {
            now.entered();
            // The message is set only when a tab is entered; moving to no selection keeps the last
            // message.
            m_Bar.setMessage(now.getMessage());
        }
    }

    public boolean isOk() {
        return m_Ok;
    }

    /**
     * Every tab finishes and none can veto; the tabs finish before the repaint so that what is
     * repainted shows the applied values.
     */
    protected void ok() {
        for (ITabComponent tab : m_Components) {
            tab.performFinish();
        }
        m_Ok = true;
        if (m_Repainter != null) {
            m_Repainter.applyRepaint();
        }
        setVisible(false);
        dispose();
    }
}
