/*
 * Edits the parameters of a JDBC callable statement: a read-only copy of the SQL text, an output
 * type field, and an ordered table of input parameters whose rows are type/value string pairs.
 * setWizard loads the data source's input parameters, output type and SQL into these controls, and
 * doFinish writes the table rows and the trimmed output type back into a given JDBCDataSource.
 * stateChanged refreshes the SQL copy from the text area passed to the constructor.
 * actionPerformed handles the table's add, delete, up and down commands by changing the inner
 * model and then reselecting the affected row.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JDBCCallableStatementPanel
    extends JPanel
    implements ChangeListener, ActionListener {

    /**
     * Builds a column: the SQL view across the top, the output type label and field beneath it,
     * and the parameter table filling the rest down to the bottom edge. ArchLayout places each
     * component relative to others by name, so the names used here must match those the components
     * are added under.
     */
    public JDBCCallableStatementPanel(JTextArea sqlPanel) {
        m_SQLPanel = sqlPanel;
        setLayout(m_Layout = new ArchLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add("sqlview", new JScrollPane(m_SQLView));
        // Kept disabled and grey because it only shows text copied from the data source or from
        // m_SQLPanel.
        m_SQLView.setEnabled(false);
        m_SQLView.setBackground(Color.LIGHT_GRAY);
        m_Layout.stickTop("sqlview");
        m_Layout.stickLeft("sqlview");
        m_Layout.stickRight("sqlview");
        
        JLabel outTypeLabel = SwingFactory.newLabel("outtype-label");
        add(outTypeLabel);
        m_Layout.stickLeft("outtype-label");
        m_Layout.putBelow("outtype-label", "sqlview");
        add(m_OutType = SwingFactory.newTextField("outtype", 25));
        m_Layout.putBelow("outtype", "sqlview", 3);
        m_Layout.putRight("outtype", "outtype-label", 10);
        m_Table = createParameterTable();
        add("paramtable", m_Table);
        m_Layout.putBelow("paramtable", "outtype", 3);
        m_Layout.stickLeft("paramtable");
        m_Layout.stickRight("paramtable");
        m_Layout.stickBottom("paramtable");
    }

    /**
     * Only the output field and the table are switched; the SQL view stays disabled as the
     * constructor left it.
     */
    public void setEnabled(boolean e) {
        m_OutType.setEnabled(e);
        m_Table.setEnabled(e);
    }

    /**
     * Assumes the wizard's data source is a JDBCDataSource; any other type fails the cast with
     * ClassCastException. The model is cleared first, so each call replaces the previous rows
     * instead of appending to them.
     */
    public void setWizard(IDataSourceWizard w) {
        m_Wizard = w;
        JDBCDataSource ds = (JDBCDataSource) m_Wizard.getDataSource();

        m_TableModel.clear();
        List<JDBCDataSource.InParameter> list = ds.getInParameters();
        Iterator<JDBCDataSource.InParameter> it = list.iterator();
        while (it.hasNext()) {
            JDBCDataSource.InParameter e = it.next();
            // Column 0 holds the type name and column 1 the value, the same order COLUMNS declares
            // and doFinish reads back.
            String type = e.type.getTypeName();
            String value = e.value;
            m_TableModel.addRow(new String[]{type, value});
        }
        m_OutType.setText(ds.getOutTypeValue());
        
        m_SQLView.setText(ds.getSQL());
    }

    public void doFinish(JDBCDataSource ds) {
        // Runs before the model is read, so the rows are copied only after the table's editor has
        // been disposed of.
        m_Table.disposeEditor();
        int sz = m_TableModel.getRowCount();
        List<JDBCDataSource.InParameter> listofParameter = new ArrayList<JDBCDataSource.InParameter>();
        for (int i = 0; i < sz; ++i) {
            String[] ss = m_TableModel.getRow(i);
            String type = ss[0];
            String value = ss[1];
            listofParameter.add(new JDBCDataSource.InParameter(type, value));
        }
        ds.setInParameters(listofParameter);
        // A blank output type is stored as null rather than empty: "  " trims to "" and gives
        // setOutTypeValue(null), while " INTEGER " is stored as "INTEGER".
        String value = m_OutType.getText().trim();
        if (value.length() > 0) {
            ds.setOutTypeValue(value);
        } else {
            ds.setOutTypeValue(null);
        }
    }

    /**
     * Adds a checkbox under name with a label under name + "-label", placing the box 10 units to
     * the right of its label.
     */
    protected JCheckBox addCheckBox(String name, String label) {
        addLabel(name, label);
        JCheckBox item = new JCheckBox();
        add(name, item);
        m_Layout.putRight(name, name + "-label", 10);
        return item;
    }

    /**
     * The label is stuck to the left edge and vertically centred on the component called name,
     * which the caller adds under that name.
     */
    protected JLabel addLabel(String name, String label) {
        JLabel item = new JLabel(label + ":");
        add(name + "-label", item);
        m_Layout.stickLeft(name + "-label");
        m_Layout.vCenter(name + "-label", name);
        return item;
    }

    private OrderedEditableTable createParameterTable() {
        m_TableModel = new CallableTableModel();

        OrderedEditableTable table = new OrderedEditableTable(m_TableModel, false, false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSingleSelectionMode();

        // Type column
        JComboBox bx = new JComboBox(IN_DATATYPES);
        // Only column 0 gets a custom editor, a non-editable combo, so a type can only be picked
        // from IN_DATATYPES; column 1 keeps the table's default editor.
        bx.setEditable(false);
        DefaultCellEditor dce = new DefaultCellEditor(bx);
        int[] columnIndices = new int[]{0};
        DefaultCellEditor[] editors = new DefaultCellEditor[]{dce};
        table.setColumnEditors(columnIndices, editors);

        // Routes the table's button commands to actionPerformed.
        table.addActionListener(this);

        return table;
    }

    /**
     * Invoked when the user presses the table's add, delete, up or down buttons.
     */
    public void actionPerformed(ActionEvent e) {
        int idx;
        String command = e.getActionCommand();
        if ("plus".equals(command)) {
            // New rows start as two empty strings and are appended, so the returned index equals
            // the old row count.
            idx = m_TableModel.addRow(new String[]{"", ""});
            m_Table.select(idx);
        } else if ("minus".equals(command)) {
            // After a delete the index is stepped back by one and selected only if it is not
            // negative: deleting row 2 of 3 selects row 1, while deleting row 0 leaves idx at -1
            // and selects nothing.
            idx = m_TableModel.deleteRow(m_Table.getSelectedRow());
            if (m_Table.getRowCount() >= idx) {
                --idx;
            }
            if (idx >= 0) {
                m_Table.select(idx);
            }
        } else if ("up".equals(command)) {
            // moveUp and moveDown return the row's new index, which is reselected so the moved row
            // stays selected.
            idx = m_TableModel.moveUp(m_Table.getSelectedRow());
            m_Table.select(idx);
        } else if ("down".equals(command)) {
            idx = m_TableModel.moveDown(m_Table.getSelectedRow());
            m_Table.select(idx);
        }
    }

    /**
     * Keeps the read-only SQL view in step with m_SQLPanel whenever this panel is notified of a
     * change.
     */
    public void stateChanged(ChangeEvent e) {
        m_SQLView.setText(m_SQLPanel.getText());
    }

    private ArchLayout m_Layout;
    private JTextArea m_SQLView = new JTextArea(2, 30);
    private JTextField m_OutType;
    private OrderedEditableTable m_Table;
    private CallableTableModel m_TableModel;
    private JTextArea m_SQLPanel;
    private IDataSourceWizard m_Wizard;

    /**
     * Column header keys handed to ElxTableModel together with I18N.ENSEMBLE; their order matches
     * the type, value layout of each row.
     */
    private static final String[] COLUMNS = new String[]{
                "TableModel.Type",
                "TableModel.Value"};

    /**
     * Type names offered by the combo box in the Type column.
     */
    static final String[] IN_DATATYPES = new String[]{
                "Boolean",
                "Byte",
                "Short",
                "Integer",
                "Long",
                "Float",
                "Double",
                "java.lang.String",
                "java.sql.Date",
                "java.sql.Time",
                "java.sql.Timestamp"};

    /**
     * Backs the table with a list of two-element String arrays (type, value). addRow, deleteRow,
     * moveUp and moveDown each fire the matching Swing table event after changing the list.
     */
    private class CallableTableModel
        extends ElxTableModel {

        public CallableTableModel() {
            super(I18N.ENSEMBLE, COLUMNS);
        }

        public void clear() {
            m_Rows.clear();
        }

        public int getRowCount() {
            return m_Rows.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            String[] ss = m_Rows.get(rowIndex);
            return ss[columnIndex];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        /**
         * Writes into the stored array itself, so an array returned earlier by getRow sees the
         * change.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            String[] ss = m_Rows.get(rowIndex);
            ss[columnIndex] = (String) aValue;
        }

        public int addRow(String[] ss) {
            int idx = m_Rows.size();
            m_Rows.add(ss);
            fireTableRowsInserted(idx, idx);
            return idx;
        }

        public int deleteRow(int idx) {
            m_Rows.remove(idx);
            fireTableRowsDeleted(idx, idx);
            return idx;
        }

        /**
         * Removes the row and reinserts it one place earlier, firing a delete and then an insert;
         * idx 2 ends at 1. Index 0 gives -1, which ArrayList.add rejects with
         * IndexOutOfBoundsException.
         */
        public int moveUp(int idx) {
            String[] row = m_Rows.get(idx);
            m_Rows.remove(idx);
            fireTableRowsDeleted(idx, idx);
            int newPos = idx - 1;
            m_Rows.add(newPos, row);
            fireTableRowsInserted(newPos, newPos);
            return newPos;
        }

        /**
         * After the removal the list is one shorter, so inserting at idx + 1 puts the row just
         * past its old neighbour: idx 0 of 3 rows ends at 1. For the last row idx + 1 exceeds the
         * shortened size, and ArrayList.add rejects it.
         */
        public int moveDown(int idx) {
            String[] row = m_Rows.get(idx);
            m_Rows.remove(idx);
            fireTableRowsDeleted(idx, idx);
            int newPos = idx + 1;
            m_Rows.add(newPos, row);
            fireTableRowsInserted(newPos, newPos);
            return newPos;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public String[] getRow(int idx) {
            return m_Rows.get(idx);
        }
        // type, value

        private List<String[]> m_Rows = new ArrayList<String[]>();
    }
}
