/*
 * Table model over an ordered list of PathElement rows. Cell reads and writes are delegated to
 * PathElement.getData and setData by column index. Each mutator fires the matching row event so an
 * attached JTable refreshes. Every cell is editable. Column 1 reports Boolean, so a JTable's
 * default renderer shows it as a check box.
 */
package com.alvator.wizard.datasource;

import com.alvator.data2.datasource.object.PathElement;
import com.alvator.ensemble.I18N;
import com.alvator.ui.table.ElxTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PathElementModel extends ElxTableModel
{
	//=========================================================
    // Constructors
    //=========================================================
    public PathElementModel(String[] cols)
    {
    	super(I18N.ENSEMBLE, cols);
    }
    
    //=========================================================
    // Implement TableModel
    //=========================================================
    public int getRowCount()
    {
        return m_PathElements.size();
    }
    
    public Class<?> getColumnClass(int idx)
    {
    	if (idx == 1) // column 1 holds a boolean
    		return Boolean.class;
    	return String.class;
    }
    
    /**
     * Returns the same value as getRowCount.
     */
    public int getCount()
    {
        return m_PathElements.size();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        PathElement g = getPathElement(rowIndex);
        return g.getData(columnIndex);
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }
    
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        PathElement g = getPathElement(rowIndex);
        g.setData(value, columnIndex);
    }
    
    public void addPathElement(PathElement g)
    {
        int row = m_PathElements.size();
        m_PathElements.add(g);
        fireTableRowsInserted(row, row);
    }

    /**
     * Locates g with equals, taking the first match. A row-0 or absent element (index -1) is left
     * in place. For example, an element at row 2 is removed and reinserted at row 1, and rows 1 to
     * 2 are reported as updated.
     */
    public void moveUp(PathElement g) {
        int row = m_PathElements.indexOf(g); 
        if (row >=1 ) {
            m_PathElements.remove(g);
            m_PathElements.add(row-1, g);
            fireTableRowsUpdated(row - 1, row);
        }
    }
    /**
     * Does nothing when g is the last row or is absent. For example, an element at row 0 of 3
     * moves to row 1, and rows 0 to 1 are reported as updated.
     */
    public void moveDown(PathElement g) {
        int row = m_PathElements.indexOf(g); 
        if (row >= 0 && row < m_PathElements.size()-1) {
            m_PathElements.remove(g);
            m_PathElements.add(row+1, g);
            fireTableRowsUpdated(row, row+1);
        }
    }
    public void removePathElement(PathElement g)
    {
        int row = m_PathElements.indexOf(g); 
        if (row >= 0) {
            m_PathElements.remove(g);
            fireTableRowsDeleted(row, row);
        }
    }
    
    /**
     * Changes no data; it only fires an update so the table rereads a row after g was modified in
     * place.
     */
    public void updatePathElement(PathElement g)
    {
        int row = m_PathElements.indexOf(g); 
        if (row >= 0) {
            fireTableRowsUpdated(row, row);
        }
    }
    
    public PathElement getPathElement(int idx)
    {
        return m_PathElements.get(idx);
    }   
    
    /**
     * An empty list fires no event. Otherwise the last index is captured before clear, and one
     * deletion event covers rows 0 through that index.
     */
    public void removeAll()
    {
        int lastRow = m_PathElements.size()-1;
        if (lastRow >= 0) {
            m_PathElements.clear();
            fireTableRowsDeleted(0, lastRow);
        }
    }   
    
    /**
     * The view cannot be modified, but it reflects later changes made through this model.
     */
    public List<PathElement> getPathElementList()
    {
        return Collections.unmodifiableList(m_PathElements);
    }
    
    private final List<PathElement> m_PathElements = new ArrayList<PathElement>();
}
