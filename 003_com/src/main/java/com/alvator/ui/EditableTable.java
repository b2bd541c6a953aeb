/*
 * A table panel whose buttons all route through fireAction. It sends an ActionEvent with the panel
 * as source to each listener added through addActionListener. checkEnabled runs after every
 * selection change, every change in the current model, and each call to setModel, select or
 * setEnabled. Subclasses add buttons by overriding addButtons and can handle the commands by
 * registering themselves as listeners, since the panel is an ActionListener. Optional buttons that
 * were not asked for stay null.
 */
package com.alvator.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table with buttons beside it. The buttons send their command ("plus", "minus", and, when
 * asked for, "edit", "copy", "paste") as ActionEvents to the listeners; the table owner does the
 * work. The buttons that need a selected row are enabled only when one is selected.
 */
public class EditableTable extends JPanel implements ActionListener {
    protected JTable m_Table;
    protected JButton m_Plus;
    protected JButton m_Minus;
    protected JButton m_Edit;
    protected JButton m_Copy;
    protected JButton m_Paste;
    protected JPanel m_Buttons;

    private TableModel m_Model;
    /**
     * A single kept instance, so setModel can detach it from the old model before attaching it to
     * the new one.
     */
    private final TableModelListener m_ModelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            checkEnabled();
        }
    };

    /**
     * @param edit whether there is an "edit" button
     * @param copyPaste whether there are "copy" and "paste" buttons
     */
    public EditableTable(TableModel model, boolean edit, boolean copyPaste) {
        super(new BorderLayout());
        m_Table = new JTable();
        m_Buttons = new JPanel();
        m_Buttons.setLayout(new BoxLayout(m_Buttons, BoxLayout.Y_AXIS));
        m_Plus = addButton("plus", "+");
        m_Minus = addButton("minus", "-");
        if (edit) {
            m_Edit = addButton("edit", "...");
        }
        if (copyPaste) {
            m_Copy = addButton("copy", "Copy");
            m_Paste = addButton("paste", "Paste");
        }
        // Called from the constructor, so an override runs before a subclass's own fields are
        // initialised and should use only addButton and state of this class.
        addButtons();
        m_Buttons.add(Box.createVerticalGlue());
        add(new JScrollPane(m_Table), BorderLayout.CENTER);
        add(m_Buttons, BorderLayout.EAST);
        // The listener sits on the table's selection model, so it keeps working when setModel
        // replaces the table model.
        m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                checkEnabled();
            }
        });
        // Runs last because checkEnabled needs the table and every button; m_Model is still null,
        // so nothing is detached.
        setModel(model);
    }

    /**
     * Adds further buttons after the standard ones; none here.
     */
    protected void addButtons() {
    }

    /**
     * Protected so addButtons overrides can add their own buttons; their commands go out through
     * fireAction like the standard ones.
     */
    protected JButton addButton(String cmd, String text) {
        JButton b = SwingFactory.newButton(cmd);
        b.setText(text);
        b.setActionCommand(cmd);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireAction(e.getActionCommand());
            }
        });
        m_Buttons.add(b);
        return b;
    }

    protected void fireAction(String cmd) {
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(ev);
        }
    }

    /**
     * Does nothing; subclasses that listen to themselves override it.
     */
    public void actionPerformed(ActionEvent e) {
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /** Mouse listeners listen to the table. */
    public void addMouseListener(MouseListener l) {
        // m_Table is null while the JPanel superclass is being built, so any call made then goes
        // to the panel itself; later listeners go to the table.
        if (m_Table == null) {
            super.addMouseListener(l);
        } else {
            m_Table.addMouseListener(l);
        }
    }

    /**
     * Enables the buttons from the table's state.
     */
    protected void checkEnabled() {
        boolean on = isEnabled();
        // getSelectedRow gives the first selected row, or -1, so selected is false when the panel
        // is disabled or no row is chosen.
        boolean selected = on && m_Table.getSelectedRow() >= 0;
        m_Plus.setEnabled(on);
        m_Minus.setEnabled(selected);
        if (m_Edit != null) {
            // Edit needs exactly one row: with rows 2 to 4 selected the count is 3, so Edit is off
            // while Minus and Copy stay on.
            m_Edit.setEnabled(selected && m_Table.getSelectedRowCount() == 1);
        }
        if (m_Copy != null) {
            m_Copy.setEnabled(selected);
            // Paste needs no selection. m_Paste is created together with m_Copy, so the m_Copy
            // test covers both.
            m_Paste.setEnabled(on);
        }
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        m_Table.setEnabled(b);
        checkEnabled();
    }

    public JTable getTable() {
        return m_Table;
    }

    public void setModel(TableModel model) {
        if (m_Model != null) {
            // Without this removal, changes in the old model would still call checkEnabled.
            m_Model.removeTableModelListener(m_ModelListener);
        }
        m_Model = model;
        m_Table.setModel(model);
        // The model must be non-null, or this call throws.
        model.addTableModelListener(m_ModelListener);
        checkEnabled();
    }

    public int getRowCount() {
        return m_Table.getRowCount();
    }

    public int getSelectedRow() {
        return m_Table.getSelectedRow();
    }

    public int[] getSelectedRows() {
        return m_Table.getSelectedRows();
    }

    /**
     * Selects the row and scrolls it into view; a row outside the table clears the selection.
     */
    public void select(int row) {
        select(row, row);
    }

    public void select(int first, int last) {
        // With 5 rows, select(3, 5) clears the selection because 5 >= 5, and select(-1) clears it
        // too.
        if (first < 0 || last >= m_Table.getRowCount()) {
            m_Table.clearSelection();
        } else {
            m_Table.setRowSelectionInterval(first, last);
            // Scrolls to the first row of the range, at column 0.
            m_Table.scrollRectToVisible(m_Table.getCellRect(first, 0, true));
        }
        checkEnabled();
    }

    public void disposeEditor() {
        TableUtil.disposeEditor(m_Table);
    }

    public void editCell(int row, int col) {
        // Moves focus to the table so that typing reaches the cell editor.
        m_Table.editCellAt(row, col);
        m_Table.requestFocus();
    }

    public void setAutoResizeMode(int mode) {
        m_Table.setAutoResizeMode(mode);
    }

    public void setSingleSelectionMode() {
        m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void setColumnRenderer(int col, TableCellRenderer r) {
        // col is an index in the column model, so it follows the columns' current view order.
        m_Table.getColumnModel().getColumn(col).setCellRenderer(r);
    }

    public void setColumnEditors(int[] cols, TableCellEditor[] editors) {
        // cols and editors are parallel arrays: editors[i] goes to column cols[i], and editors
        // must hold at least as many entries as cols.
        for (int i = 0; i < cols.length; i++) {
            m_Table.getColumnModel().getColumn(cols[i]).setCellEditor(editors[i]);
        }
    }
}
