/*
 * Shows the drivers supplied by the IJDBCDrivers service in a list with OK and Cancel buttons.
 * Selecting an entry stores it and enables OK only while something is selected. OK sets the flag
 * returned by isOk and closes the dialog, while Cancel just closes it. Callers should check isOk
 * before using getDriver, because getDriver returns the last selection even after Cancel.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.data2.datasource.jdbc.IJDBCDrivers;
import com.alvator.data2.datasource.jdbc.JDBCDriver;
import com.alvator.ensemble.I18N;
import com.alvator.ui.LCellRenderer;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JDBCDriverSuggestionsDialog
    extends JDialog {

    public JDBCDriverSuggestionsDialog() {
        setTitle(I18N.ENSEMBLE.getString("JDBCDriverSuggestionsDialog.TITLE"));

        final IJDBCDrivers drivers = Elixir.get(IJDBCDrivers.class);
        m_List = SwingFactory.newList(drivers.getDrivers());
        m_List.setCellRenderer(new LCellRenderer());
        if (drivers.isRemote()) {
            m_List.setToolTipText(I18N.ENSEMBLE.getString("Remote.DriversTip"));
        }
        m_List.setVisibleRowCount(10);
        m_List.addListSelectionListener(new CodeBlock(this, "selection"));
        add(new JScrollPane(m_List), BorderLayout.CENTER);
        final JPanel south = new JPanel();
        m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
        // OK stays disabled until selection() finds a non-null choice.
        m_Ok.setEnabled(false);
        south.add(m_Ok);
        south.add(SwingFactory.newCancelButton(new CodeBlock(this, "cancel")));
        add(south, BorderLayout.SOUTH);
        pack();
    }

    public boolean isOk() {
        return m_IsOk;
    }

    public void selection() {
        // Clearing the selection gives null, which disables OK again.
        m_Choice = (JDBCDriver) m_List.getSelectedValue();
        m_Ok.setEnabled(m_Choice != null);
    }

    public void ok() {
        m_IsOk = true;
        dispose();
    }

    public void cancel() {
        dispose();
    }

    public JDBCDriver getDriver() {
        return m_Choice;
    }

    /**
     * False until ok() runs; cancel() leaves it false.
     */
    private boolean m_IsOk;

    private JButton m_Ok;
    private JList m_List;
    private JDBCDriver m_Choice;
}
