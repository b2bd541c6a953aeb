/*
 * Edits a list of name/value Argument pairs in an EditableTable. The table's "plus" and "minus"
 * actions arrive at actionPerformed. "plus" appends a blank argument and starts editing its name
 * cell, and "minus" removes the selected rows. setArguments loads a filtered, sorted copy, and
 * getArguments returns a read-only view. Both first dispose of any active cell editor.
 */
package com.alvator.wizard.datasource;

import com.alvator.data2.datasource.Argument;
import com.alvator.ensemble.I18N;
import com.alvator.ui.EditableTable;
import com.alvator.ui.table.ElxTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

public class RefArgPanel extends JPanel
        implements ActionListener {

    public RefArgPanel() {

        setName("args");
        setLayout(new BorderLayout());

        m_ParamModel = new ParamModel();
        m_ParamTable = new EditableTable(m_ParamModel, false, false);
        m_ParamTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        m_ParamTable.addActionListener(this);

        add(m_ParamTable);
    }

    /**
     * Disposes of the cell editor only when the panel stops being current; passing true has no
     * effect.
     */
    public void setCurrent(boolean b) {
        if (!b) m_ParamTable.disposeEditor();
    }
    
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        m_ParamTable.setEnabled(b);
    }
    
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("plus".equals(cmd)) {
            Argument arg = new Argument("", "");
            int idx = m_ParamModel.add(arg);
            m_ParamTable.select(idx);
            // Editing starts in column 0, the name, of the new row, which add placed at the end.
            m_ParamTable.getTable().editCellAt(idx, 0);
            m_ParamTable.getTable().requestFocus();
        }
        // Selected rows are resolved to Argument objects before anything is removed. Removing by
        // index would shift later rows: after deleting row 1, the old row 3 would sit at index 2.
        if ("minus".equals(cmd)) {
            int[] rows = m_ParamTable.getSelectedRows();
            Argument[] args = new Argument[rows.length];
            for (int i = 0; i < rows.length; i++)
                args[i] = m_ParamModel.get(rows[i]);
            for (int i = 0; i < rows.length; i++)
                m_ParamModel.remove(args[i]);
        }
    }
    
    public void setArguments(List<Argument> args) {
        m_ParamTable.disposeEditor();
        m_ParamModel.setArguments(args);
    }
    
    public List<Argument> getArguments() {
        m_ParamTable.disposeEditor();
        return m_ParamModel.getArguments();
    }
    
    /**
     * When an argument with the same name already exists, it is only selected, and the passed
     * value is not applied to it.
     */
    public void addArgument(Argument arg) {
        int idx = m_ParamModel.indexOf(arg.getName()); 
        if (idx < 0) {
            idx = m_ParamModel.add(arg);
            m_ParamTable.select(idx);
        } else { 
            m_ParamTable.select(idx);
        }
    }
    
    private EditableTable m_ParamTable;
    private ParamModel m_ParamModel;

    static final String[] PA_COLUMNS = 
    {"TableModel.Name", "TableModel.Value"};
    
    private class ParamModel extends ElxTableModel {
        public ParamModel() {
            super(I18N.ENSEMBLE, PA_COLUMNS);
        }
        public List<Argument> getArguments() {
            return Collections.unmodifiableList(m_Arguments);
        }
        public int getRowCount() {
            return m_Arguments.size();
        }
        public boolean isCellEditable(int row, int column) {
            return true;
        }
        public Object getValueAt(int row, int column) {
            Argument p = m_Arguments.get(row);
            if (column == 0) return p.getName();
            return p.getValue();
        }
        /**
         * Replaces the row with a new Argument that combines the edited field with the other
         * field's old value. The cast assumes the editor delivers Strings.
         */
        public void setValueAt(Object val, int row, int column) {
            Argument arg = m_Arguments.get(row);
            if (column == 0)
                m_Arguments.set(row, new Argument((String)val, arg.getValue()));
            else
                m_Arguments.set(row, new Argument(arg.getName(), (String)val));
        }
        protected void setArguments(List<Argument> args) {
            m_Arguments = new ArrayList<Argument>();
            for (Argument p : args) {
                // Since m_Arguments is rebuilt from only the kept arguments, getArguments returns
                // the list without these.
                if (p.getName().startsWith("elixir.report.ds.")) continue; // skip internal data source arguments
                m_Arguments.add(p);
            }
            // Sorting uses Argument's natural ordering, so rows may appear in a different order
            // than in args.
            Collections.sort(m_Arguments);
            fireTableDataChanged();
        }
        /**
         * Uses a linear, case-sensitive exact match on name and returns -1 when there is no match.
         * name must not be null.
         */
        protected int indexOf(String name) {
            int len = m_Arguments.size();
            for (int i = 0; i < len; i++) {
                Argument arg = m_Arguments.get(i);
                if (name.equals(arg.getName())) return i;
            }
            return -1;
        }
        protected int add(Argument arg) {
            int row = m_Arguments.size(); 
            m_Arguments.add(arg);
            fireTableRowsInserted(row, row);
            return row;
        }
        protected Argument get(int row) {
            return m_Arguments.get(row);
        }
        protected void set(int row, Argument arg) {
            m_Arguments.set(row, arg);
            fireTableRowsUpdated(row, row);
        }
        /**
         * Finds the row with equals and returns it, or -1 when arg is absent.
         */
        protected int remove(Argument arg) {
            int row = m_Arguments.indexOf(arg); 
            if (row >= 0) m_Arguments.remove(row);
            fireTableRowsDeleted(row, row);
            return row;
        }
        private List<Argument> m_Arguments = new ArrayList<Argument>();
    }
}
