package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.IAdaptable;
import com.alvator.arch.IThrobber;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.GroupNode;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.attributes.Format;
import com.alvator.data2.datasource.NamedDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.SwingUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Swing table model filled by a data push. It stores at most m_Limit rows (500 by default, 0 for
 * no limit) but counts every record seen. Visible columns go through m_ColumnIndices, and group
 * row ranges are kept in a GroupNode tree.
 */
@SuppressWarnings("serial")
public class DataTableModel extends AbstractTableModel implements DataListener2 {
    /**
     * programmatically set the IThrobber to use. This is useful when
     * running in a mode that doesn't rely on eframe/IElixirFrame.
     */
    public void setThrobber(IThrobber t) {
        m_Throbber = t;
    }

    /**
     * Implements IAdaptable.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> cls) {
        // Returns this for IAdaptable, and a NamedDataSource carrying m_UIName ("UI" unless
        // setUIName was called) for IDataSource. Any other class gets null.
        if (cls == IAdaptable.class) {
            return (T) this;
            
        } else if (cls == IDataSource.class) {
            return cls.cast(new NamedDataSource(m_UIName, null));
        }
        return null;
    }

    /**
     * Resets the contents of the table.
     */
    public void clear() {
        // With the schema null, getColumnCount reports 0. The rows are emptied too, so getValueAt
        // returns null before it reads the old column mapping.
        m_Schema = null;
        m_Rows.clear();
        fireTableStructureChanged();
    }

    /**
     * used in conjunction with getAdapter to set the adapted name.
     * @see getAdapter
     */
    public void setUIName(String name) {
        m_UIName = name;
    }

    /**
     * Set the push context. This needs to be set before any of the pushTo methods are called.
     */
    public void setPushContext(PushContext cxt) {
        m_Context = cxt;
    }

    /**
     * Set the maximum number of rows to include in the table before aborting the push.
     * @param limit  the max number of rows.
     */
    public void setLimit(int limit) {
        m_Limit = limit;
    }

    /**
     * get the max number of rows to show.
     */
    public int getLimit() {
        return m_Limit;
    }

    /**
     * Sets a set of column names to hide in the table.
     * @param hide
     */
    public void setHideColumns(Set<String> hide) {
        // hide must not be null. An equal set leaves the schema flag alone, which avoids a
        // structure refresh. The set is kept as given, and the column mapping only changes on the
        // next startData.
        if (!hide.equals(m_HideColumns)) {
            m_HideColumns = hide;
            m_SchemaChanged = true;
        }
    }

    /**
     * returns the names of the columns to not show.
     */
    public Set<String> getHideColumns() {
        return m_HideColumns;
    }

    /**
     * sets whether the table should be editable - all cells or none. default false.
     */
    public void setEditable(boolean b) {
        m_Editable = b;
    }

    public boolean isEditable() {
        return m_Editable;
    }

    /**
     * clears the flag set when an edited value could not be parsed.
     */
    public void clearErrorReported() {
        m_ErrorReported = false;
    }

    /**
     * returns true if an edited value could not be parsed since the last
     * time clearErrorReported was called.
     */
    public boolean isErrorReported() {
        return m_ErrorReported;
    }

    /**
     * gets a copy of the data in the table. The rows are shared with the table though
     * so modifying the rows may change the table.
     */
    public IDataSource getDataSource() {
        // The array is new, but the DataRecord objects in it are the ones this table holds.
        DataRecord[] recs = new DataRecord[m_Rows.size()];
        m_Rows.toArray(recs);
        return new com.alvator.data2.DataTable(m_Name, m_Schema, recs);
    }

    /**
     * set to true to force every row to be counted
     * (and not just the first limit rows).
     */
    public void setCountAll(boolean b) {
        m_CountAll = b;
    }


    /*
     * AbstractTableModel methods.
     */

    @Override
    public int getColumnCount() {
        if (m_Schema == null) {
            return 0;
        }
        return m_ColumnIndices.length;
    }

    @Override
    public String getColumnName(int idx) {
        if (m_Schema == null) {
            return "";
        }
        // Past the visible columns this returns null rather than throwing.
        if (idx >= m_ColumnIndices.length) {
            return null;
        }
        int actualIdx = m_ColumnIndices[idx];
        // Two-line HTML header with the column name on top and its type name in brackets below.
        if (m_ShowColumnTypes) {
            return "<html><center>" + m_Schema.getColumnName(actualIdx) +
                    "<br>(" + m_Schema.getColumnType(actualIdx).getI18NName() + ")" +
                    "</center></html>";
        }
        return m_Schema.getColumnName(actualIdx);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every cell reports String because getValueAt returns formatted text, not the raw value.
        return String.class;
    }

    public boolean isShowColumnTypes() {
        return m_ShowColumnTypes;
    }

    public void setShowColumnTypes(boolean b) {
        m_ShowColumnTypes = b;
    }

    @Override
    public int getRowCount() {
        return m_Rows.size();
    }

    /**
     * sets the number of records found.
     */
    public void setTotalRowCount(int count) {
        m_TotalRowCount = count;
    }

    /**
     * returns the number of records found. Note that this could be bigger than
     * getRowCount if limit was set.
     */
    public int getTotalRowCount() {
        return m_TotalRowCount;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex >= m_Rows.size()) {
            return null;
        }
        DataRecord row = m_Rows.get(rowIndex);

        if (columnIndex >= m_ColumnIndices.length) {
            return null;
        }
        int actualIdx = m_ColumnIndices[columnIndex];
        
        Object[] rowData = row.getData();
        // A record shorter than the schema shows an empty cell and logs a warning.
        if (actualIdx >= rowData.length) {
            m_Log.warn("No data for columnIdx=" + columnIndex + ", actualIdx=" + actualIdx);
            return null;
        }
        // Any formatting failure shows "!" so an exception never reaches table painting.
        try {
            return format(rowData, actualIdx);
        } catch (Throwable t) {
            m_Log.error("Error formatting data for column " + actualIdx + ": " + t, t);
            return "!";
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return m_Editable;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (m_Editable) {
            int actualIdx = m_ColumnIndices[columnIndex];
            DataRecord row = m_Rows.get(rowIndex);
            DataType type = m_Schema.getColumnType(actualIdx);
            try {
                Object value;
                // Text is parsed by the column's type; other objects are stored as given. On a
                // DataException the record keeps its old value and m_ErrorReported stays true
                // until clearErrorReported.
                if (aValue instanceof String) {
                    value = m_Schema.parse(type, (String) aValue);
                } else {
                    value = aValue;
                }
                row.setData(actualIdx, value);
                
            } catch (DataException ex) {
                Elixir.error(I18NUtil.getString(I18N.ENSEMBLE, "DataTableModel.INVALID_VALUE",
                             aValue, type.getI18NName()));
                m_ErrorReported = true;
            }
        }
    }
    
    /**
     * gets the record at the given row.
     */
    public DataRecord getRecord(int idx) {
        return m_Rows.get(idx);
    }

    /**
     * gets the position of the record in the table.
     */
    public int indexOf(DataRecord rec) {
        return m_Rows.indexOf(rec);
    }

    /*
     * DataListener2 methods
     */

    @Override
    public void startData(IDataSource src) {
        // processRecord calls m_Context.isAborted(), so the context must be set first.
        assert (m_Context != null) : "DataTableModel needs setPushContext called before pushTo is invoked";
        m_NewRows = new ArrayList<>();
        m_Name = src.getName();
        DataSchema schema = src.getSchema();
        // A change from null to a schema, or to an unequal one, sets the flag. Nothing here clears
        // it; only setSchemaChanged(false) does.
        if (m_Schema == null) {
            if (schema != null) {
                m_SchemaChanged = true;
            }
        } else if (!m_Schema.equals(schema)) {
            m_SchemaChanged = true;
        }
        m_NewSchema = schema;

        // work out the column mapping
        List<Integer> list = new ArrayList<>();
        // The source must supply a schema, since it is dereferenced here.
        int len = schema.getColumnCount();
        for (int i = 0; i < len; i++) {
            String name = schema.getColumnName(i);
            // Example: columns A,B,C with B hidden give m_ColumnIndices {0,2}, so view column 1
            // reads schema column 2.
            if (!m_HideColumns.contains(name)) {
                list.add(new Integer(i));
            }
        }
        m_NewColumnIndices = new int[list.size()];
        for (int i = 0; i < m_NewColumnIndices.length; i++) {
            m_NewColumnIndices[i] = list.get(i);
        }
        // Each push starts with a zero count and a fresh root group.
        m_TotalRowCount = 0;
        m_Root = new GroupNode();
        m_Current = m_Root;
    }

    @Override
    public void startGroup(DataGroup group) {
        // The new group is a child of the current one and starts at the index its first row will
        // take.
        m_Current = new GroupNode(m_Current, group.getName());
        m_Current.setStart(m_NewRows.size());
    }

    @Override
    public boolean processRecord(DataRecord record) {
        // The throbber updates on counts 0, 50, 100 and so on; records past the limit still count.
        if (m_Throbber != null && (m_TotalRowCount % 50) == 0) {
            m_Throbber.updateThrobber();
        }
        // if limit is set only add up to limit rows.
        if ((m_Limit == 0) || (m_TotalRowCount < m_Limit)) {
            m_NewRows.add(record);
        }

        m_TotalRowCount++;
        // Example with limit 500: the 500th record is stored, the count reaches 500, and the push
        // stops. With m_CountAll the push goes on, only counting, so the stored rows are shown now.
        if ((m_Limit > 0) && (m_TotalRowCount >= m_Limit) && !m_CountAll) {
            return false;
        }
        if ((m_Limit > 0) && (m_TotalRowCount == m_Limit)) {
            showNewRows();
        }

        return !m_Context.isAborted();
    }

    @Override
    public void endGroup(DataGroup group) {
        // Stop is the last stored row. A group that stored no rows ends with stop = start - 1.
        m_Current.setStop(m_NewRows.size() - 1);
        m_Current = m_Current.getParent();
    }
    
    @Override
    public void endData(IDataSource src) {
        if (m_Throbber != null) {
            SwingUtil.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    m_Throbber.resetThrobber();
                }
            });
        }
        showNewRows();
    }

    /**
     * The rows, schema and column mapping of the push are handed to the table on the Swing thread.
     */
    private void showNewRows() {
        // Events fire on the Swing thread, and the pushing thread waits until they finish. A
        // structure change makes JTable rebuild its columns; otherwise only the cells refresh.
        SwingUtil.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                m_Rows = m_NewRows;
                m_Schema = m_NewSchema;
                m_ColumnIndices = m_NewColumnIndices;
                if (m_SchemaChanged) {
                    fireTableStructureChanged();
                } else {
                    fireTableDataChanged();
                }
            }
        });
    }

    /** gets the root group for this data */
    public GroupNode getRoot() {
        return m_Root;
    }

    /**
     * set when schema changed on next refresh refresh the columns.
     * This will happen automatically when new data is loaded (or set manually)
     */
    public void setSchemaChanged(boolean b) {
        m_SchemaChanged = b;
    }

    public boolean isSchemaChanged() {
        return m_SchemaChanged;
    }

    /*
     * Utility methods
     */

    protected String format(Object[] rowData, int actualIdx) {
        // A Format attribute is used as a String.format pattern on the cell value; without one,
        // the schema formats by column type.
        DataAttributes das = m_Schema.getAttributes(actualIdx);
        Format format = das.getAttribute(Format.class);
        if (format != null) {
            return String.format(format.getFormat(), rowData[actualIdx]);
        }
        // use the data type to format instead of just toString.
        DataType type = m_Schema.getColumnType(actualIdx);
        return m_Schema.format(type, rowData[actualIdx]);
    }

    private List<DataRecord>  m_Rows = new ArrayList<>();
    private String            m_Name;
    private DataSchema        m_Schema;
    private int               m_TotalRowCount;
    private boolean           m_CountAll;
    private boolean           m_ShowColumnTypes;
    private GroupNode         m_Root;
    private GroupNode         m_Current;
    private boolean           m_SchemaChanged;
    /**
     * 0 turns the limit off.
     */
    private int               m_Limit = 500;
    private boolean           m_Editable;
    private boolean           m_ErrorReported;
    private Set<String>       m_HideColumns = new HashSet<>();
    private int[]             m_ColumnIndices;
    private List<DataRecord>  m_NewRows = new ArrayList<>();
    private DataSchema        m_NewSchema;
    private int[]             m_NewColumnIndices;
                              // UIName is used for getAdapter.
    private String            m_UIName      = "UI";
    private PushContext       m_Context;
    private IThrobber         m_Throbber;
    private static final Logger m_Log = Logger.getLogger(DataTableModel.class);
    {
        // by default our throbber matches the one installed into Elixir.
        m_Throbber = Elixir.get(IThrobber.class);
    }
}
