/*
 * Backs a wizard table whose rows are the columns of the wizard's input schema, each showing its
 * name, its localized type and an editable Keep checkbox. Checked entries are held as column names
 * rather than row indexes. setKeep seeds them from a stored list, and getKeep returns them
 * filtered against the schema.
 */
package com.alvator.data2.datasource.processor.invertdata;

import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.table.ElxTableModel;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

class InvertTableModel extends ElxTableModel {

    public InvertTableModel(ProcessorWizard wiz){
        super(I18N.ENSEMBLE, COLUMNS);
        // The input schema is read once here, so later changes to the wizard's input are not seen
        // by this model.
        m_Schema = wiz.getInputSchema();
    }

    public void selectAll(){
        int count = m_Schema.getColumnCount();
        for(int i = 0; i < count; ++i){
            m_Keep.add(m_Schema.getColumnName(i));
        }
        fireTableDataChanged();
    }

    public void deselectAll(){
        m_Keep.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        // A null schema gives an empty table.
        return m_Schema != null ? m_Schema.getColumnCount(): 0;
    }

    public Class<?> getColumnClass(int columnIndex) {
        // Column 2 is the Keep column and the only editable one, hence Boolean so it shows as a
        // checkbox.
        if(columnIndex == 2){
            return Boolean.class;
        }
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0){
            return m_Schema.getColumnName(rowIndex);
        } else if(columnIndex == 1){
            return m_Schema.getColumnType(rowIndex).getI18NName();
        }
        return m_Keep.contains(m_Schema.getColumnName(rowIndex)) ?
                Boolean.TRUE : Boolean.FALSE;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 2);
    }

    /**
     * Checking adds the row's column name and unchecking removes it; unlike selectAll and
     * deselectAll, no change event is fired here.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        String s = m_Schema.getColumnName(rowIndex);
        if(Boolean.TRUE.equals(aValue)){
            m_Keep.add(s);
        } else {
            m_Keep.remove(s);
        }
    }

    public void setKeep(String[] ss){
        // Adds to the current selection without clearing it first and without firing an event.
        for(int i = 0; i < ss.length; ++i){
            m_Keep.add(ss[i]);
        }
    }

    /**
     * Drops kept names that are no longer in the input schema, if there is one. The result is sorted by name, not
     * by schema order.
     */
    public String[] getKeep(){
        Set<String> keep = new TreeSet<>();
        Iterator<String> it = m_Keep.iterator();
        while(it.hasNext()){
            String name = it.next();
            if(m_Schema == null || m_Schema.getColumnIndex(name) >= 0){
                keep.add(name);
            }
        }
        String[] ret = new String[keep.size()];
        keep.toArray(ret);
        return ret;
    }

    /**
     * A set of kept column names, so checking the same name twice leaves one entry.
     */
    private Set<String> m_Keep = new TreeSet<>();
    private DataSchema m_Schema;
    private static final String[] COLUMNS = {
            "TableModel.Name",
            "TableModel.Type",
            "TableModel.Keep",
    };

}
