/*
 * Builds a modal tabbed dialog, owned by the application frame, whose tabs are PropertyPanel
 * instances added through add. showNow packs the dialog, places it through loadProperties and then
 * blocks in setVisible, because the dialog is modal. OK runs apply, which asks every tab to verify
 * before any tab applies. So one rejecting tab leaves all tabs unapplied and the dialog open,
 * while Cancel skips both steps. Closing records the dialog location in a static field shared by
 * all instances, so the next dialog opens where the last one closed.
 */
package com.alvator.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public final class PropertyDialog
{
    public PropertyDialog(boolean isEditable)
    {
        m_IsEditable = isEditable;
        buildUI();
    }

    private void buildUI()
    {
        String title;
        if (m_IsEditable)
            title = "Properties";
        else
            title = "Properties (Read Only)";

        // The third argument makes the dialog modal, so setVisible(true) in showNow does not
        // return until the dialog is hidden.
        m_Dialog = new JDialog(UIManager.getFrame(), title, true);
        m_Dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Container c = m_Dialog.getContentPane();
        c.setLayout(new BorderLayout());
        m_TabControl = new JTabbedPane(SwingConstants.TOP);
        c.add(m_TabControl, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        m_OK = new JButton("OK");
        m_OK.addActionListener(new OKListener());
        // In read-only mode OK stays disabled, so Cancel is the only button that closes the
        // dialog, and apply is never reached from the buttons.
        m_OK.setEnabled(m_IsEditable);
        buttonPanel.add(m_OK);
        m_Cancel = new JButton("Cancel");
        m_Cancel.addActionListener(new CancelListener());
        buttonPanel.add(m_Cancel);
        c.add(buttonPanel, BorderLayout.SOUTH);
    }

    public void showDialog()
    {
        showNow();
    }

    public void showNow()
    {
        // Packing first gives the dialog its final size, which loadProperties needs to centre it
        // and to keep it on screen.
        m_Dialog.pack();
        loadProperties();
        m_Dialog.setVisible(true);
    }

    public void disposeDialog()
    {
        m_Dialog.dispose();
    }

    public void add(String n, PropertyPanel p)
    {
        m_TabControl.addTab(n, p);
    }

    public void add(PropertyPanel p)
    {
        m_TabControl.addTab(p.getPanelName(), p);
    }

    /**
     * Returns false without applying anything if any tab rejects its values; tabs are applied only
     * once all of them verify.
     */
    public boolean apply()
    {
        if (verify()) {
            doApply();
            return true;
        }
        return false;
    }

    private boolean verify()
    {
        Component c[] = m_TabControl.getComponents();
        // Stops at the first panel whose verify returns false, so later panels are not checked.
        for (int i = 0; i < c.length; i++) {
            if (!((PropertyPanel) c[i]).verify())
                return false;
        }
        return true;
    }

    private void doApply()
    {
        Component c[] = m_TabControl.getComponents();
        for (int i = 0; i < c.length; i++) {
            ((PropertyPanel) c[i]).apply();
        }
    }

    void loadProperties()
    {
        // Reuses the last saved location if there is one, otherwise centres on the application
        // frame. Either way, constrainToScreen then pulls the dialog back inside the screen.
        if (m_Position == null)
            m_Dialog.setLocationRelativeTo(UIManager.getFrame());
        else
            m_Dialog.setLocation(m_Position.x, m_Position.y);

        UIManager.constrainToScreen(m_Dialog);
    }

    void saveProperties()
    {
        m_Position = m_Dialog.getLocation();
    }

    Dialog getDialog()
    {
        return m_Dialog;
    }

    protected boolean m_IsEditable;
    protected JDialog m_Dialog;
    protected JTabbedPane m_TabControl;
    protected JButton m_OK;
    protected JButton m_Cancel;

    /**
     * Static, so the position is shared by all PropertyDialog instances and outlives disposal; it
     * is null until a dialog first closes through OK or Cancel.
     */
    protected static Point m_Position;

    class OKListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The dialog closes only after a successful apply; when verification fails it stays
            // open for correction.
            if (apply()) {
                saveProperties();
                getDialog().setVisible(false);
                getDialog().dispose();
            }
        }
    }

    class CancelListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The position is saved on cancel too, so a moved dialog is remembered even when
            // nothing is applied.
            saveProperties();
            getDialog().setVisible(false);
            getDialog().dispose();
        }
    }
}
