package com.alvator.qb.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding a full snapshot of a result set. Every value is read as a String, and the
 * result set is left open.
 */
public class ResultSetTableModel extends AbstractTableModel {

    public ResultSetTableModel(ResultSet rs) throws SQLException {
        buildArray(rs);
    }
    
    private void buildArray(ResultSet rs)  throws SQLException {
    	ResultSetMetaData metaData = rs.getMetaData();
        // Column labels are still read when there are no rows, so an empty result shows headers
        // and zero rows.
        int cols = metaData.getColumnCount();
        m_ColumnLabels = new String[cols];
        for (int i = 0; i < cols; ++i){
            // JDBC columns start at 1 and model columns at 0. The label is used, so an alias from
            // the query is shown in place of the column name.
            m_ColumnLabels[i] = metaData.getColumnLabel(i+1); 
        }
        
        // now fill all rows
        while (rs.next()){
            String[] row = new String[cols];
            for (int i = 0; i < cols; ++i){
                row[i] = rs.getString(i+1); 
            }
            m_Rows.add(row);
        }
    }

    /**
     * Returns the number of rows in the model. A <code>JTable</code> uses this
     * method to determine how many rows it should create and display. This
     * method should be quick, as it is called frequently during rendering.
     * 
     * @return the number of rows in the model
     * @see #getColumnCount
     */
    public int getRowCount() {
        return m_Rows.size();
    }

    /**
     * Returns the number of columns in the model. A <code>JTable</code> uses
     * this method to determine how many columns it should create and display by
     * default.
     * 
     * @return the number of columns in the model
     * @see #getRowCount
     */
    public int getColumnCount() {
        return m_ColumnLabels.length;
    }

    /**
     * Returns the name of the column at <code>col</code>. This is used
     * to initialize the table's column header name. Note: this name does not
     * need to be unique; two columns in a table can have the same name.
     * 
     * @param col
     *            the index of the column
     * @return the name of the column
     */
    public String getColumnName(int col) {
        return m_ColumnLabels[col];
    }

    /**
     * Returns the value for the cell at <code>col</code> and
     * <code>row</code>.
     * 
     * @param row
     *            the row whose value is to be queried
     * @param col
     *            the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int row, int col) {
        String[] rowData = m_Rows.get(row);
        return rowData[col];
    }

    private String[] m_ColumnLabels;
    private List<String[]> m_Rows = new ArrayList<String[]>();

}
