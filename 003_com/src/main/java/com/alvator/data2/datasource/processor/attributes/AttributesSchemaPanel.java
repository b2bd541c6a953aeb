/*
 * Schema table panel with a fourth column that shows each column's DataAttributes. It hooks into
 * ResultSchemaPanel through the newColumnModel and newColumn factory overrides. As a result every
 * row is an AttributeSchemaColumn whose index 3 reads and writes its attrs field, and only that
 * column is marked editable.
 */
package com.alvator.data2.datasource.processor.attributes;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.attributes.ui.DataAttributesEditor;
import com.alvator.data2.attributes.ui.DataAttributesRenderer;
import com.alvator.ensemble.wizard.result.ResultSchemaPanel;

import javax.swing.JTable;

public class AttributesSchemaPanel extends ResultSchemaPanel
{
    public AttributesSchemaPanel(boolean readOnly, boolean editButton)
    {
        super(true);
        
        m_ColumnTable.setAutoResizeMode (JTable.AUTO_RESIZE_LAST_COLUMN);
        
        // The renderer is always installed, but the in-cell editor is added only when editButton
        // is true.
        m_ColumnTable.setDefaultRenderer(DataAttributes.class, new DataAttributesRenderer());
        if (editButton) {
            m_ColumnTable.setDefaultEditor(DataAttributes.class, new DataAttributesEditor(readOnly));
        }
    }

    /**
     * Lets callers such as AttributesPage attach mouse listeners and reach the table model.
     */
    public JTable getTable()
    {
        return m_ColumnTable;
    }
    
    @Override
    protected ColumnModel newColumnModel()
    {
        return new AttributesColumnModel();
    }

    @Override
    protected SchemaColumn newColumn()
    {
        return new AttributeSchemaColumn();
    }

    /**
     * Position 3 here is the attributes column that the hard-coded index checks below refer to, so
     * reordering these keys would break them.
     */
    private static final String[] ATTR_COLUMNS = {"TableModel.Column",
                                                  "TableModel.Name",
                                                  "TableModel.Type",
                                                  "TableModel.Attributes"};
    
    public class AttributesColumnModel extends ColumnModel
    {
        public AttributesColumnModel()
        {
            super(AttributesSchemaPanel.this, ATTR_COLUMNS);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return columnIndex == 3;
        }
    }

    public static class AttributeSchemaColumn extends SchemaColumn
    {
        @Override
        public Class<?> getClass(int idx)
        {
            if (idx == 3) return DataAttributes.class;
            return super.getClass(idx);
        }
        
        @Override
        public Object getData(int idx)
        {
            if (idx == 3) return attrs;
            return super.getData(idx);
        }
        
        @Override
        public void setValue(Object val, int idx)
        {
            if (idx == 3) {
                // At index 3, a value of another type, or null, falls through to the superclass
                // instead of clearing attrs.
                if (val instanceof DataAttributes) {
                    attrs = (DataAttributes)val;
                    return;
                }
            }

            super.setValue(val, idx);
        }
    }
}
