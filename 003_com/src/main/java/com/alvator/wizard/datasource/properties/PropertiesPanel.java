/*
 * Specializes DataSchemaPanel so that each row is a PropertyColumn holding a name, type and string
 * value. It converts rows to and from PropertiesDataSource.Property in both directions. Rows are
 * edited through PropertyDialog, which adds a value field to the base column dialog. COLUMNS
 * supplies four header keys, and the value is served at column index 3 while indexes 0 to 2 come
 * from SchemaColumn.
 */
package com.alvator.wizard.datasource.properties;

import com.alvator.data2.datasource.properties.PropertiesDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.wizard.datasource.ColumnDialog;
import com.alvator.wizard.datasource.DataSchemaPanel;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for editing properties.
 */
public class PropertiesPanel extends DataSchemaPanel {

    public PropertiesPanel() {
    }

    /**
     * New rows from the base panel are PropertyColumn instances, which the casts in getProperty
     * and newColumnDialog rely on.
     */
    public SchemaColumn newColumn() {
        return new PropertyColumn();
    }

    public int getPropertyCount() {
        return getColumnCount ();
    }
    public PropertiesDataSource.Property getProperty(int idx) {
        // The index is a row position in m_ColumnModel. A new Property is built on each call, so
        // the row object itself is never handed out.
        PropertyColumn col = (PropertyColumn) m_ColumnModel.getColumn(idx);
        return new PropertiesDataSource.Property(col.name, col.type, col.value);
    }
    public void addProperty(PropertiesDataSource.Property prop) {
        // Copies the three fields into a new row and appends it. Nothing checks for duplicates, so
        // adding the same name twice gives two rows.
        PropertyColumn col = new PropertyColumn();
        col.name = prop.name;
        col.type = prop.type;
        col.value = prop.value;
        m_ColumnModel.addColumn(col);
    }

    //
    // DataSchemaPanel.
    //

    /**
     * Create a schema field dialog.
     * @param d Parent frame.
     * @param ttl Title.
     * @param col Column being edited.
     * @return Field dialog.
     */
    public IColumnDialog newColumnDialog (JFrame d, String ttl, SchemaColumn col) {
        // The cast holds only for columns created by newColumn or addProperty.
        return (new PropertyDialog (d, ttl, (PropertyColumn) col));
    }

    //
    // Protected methods.
    //

    protected String[] getColumnNames () {
        return (COLUMNS);
    }

    /**
     * A table column.
     */
    public static class PropertyColumn extends SchemaColumn {

        //
        // Fields.
        //
        public String value;

        //
        // Public methods.
        //
        public Object getData (int c) {
            // Index 3 matches "TableModel.Value", the fourth entry of COLUMNS.
            if (c == 3) {
                return (value);
            } else {
                return (super.getData (c));
            }
        }
    }

    /**
     * Column settings dialog.
     */
    public static class PropertyDialog extends ColumnDialog<PropertyColumn> {

        //
        // Fields.
        //
        private JTextField   m_Value;

        //
        // Public methods.
        //

        /**
         * Constructor.
         * @param d Parent frame.
         * @param ttl Title.
         */
        public PropertyDialog (JFrame d, String ttl, PropertyColumn group) {
            super (d, ttl, group);
        }

        /**
         * Create the UI.
         * @return UI container.
         */
        protected JPanel buildUI () {
            // The value label and field are added to the base dialog UI. Their names "value-label"
            // and "value" are the keys that setupConstraints positions.
            JPanel c = super.buildUI ();

            // Create.

            c.add (SwingFactory.newLabel ("value-label"));
            m_Value = SwingFactory.newTextField ("value");
            c.add (m_Value);

            // Initialize.

            PropertyColumn col = m_Group;
            // The field is filled from the column being edited, so opening the dialog shows the
            // current value.
            m_Value.setText (col.value);

            return (c);
        }

        /**
         * Setup the constraints.
         */
        protected void setupConstraints () {
            I18N.ENSEMBLE_MAP.injectComponents("DS.PropertyDialog.", this);
            m_Layout.stickLeft ("name-label");
            m_Layout.vCenter ("name-label", "name");
            m_Layout.stickLeft ("data-type-label");
            m_Layout.vCenter ("data-type-label", "data-type");
            // The name field starts after the widest of the three labels plus 10 pixels, which
            // lines up the name, data-type and value fields.
            m_Layout.putRight ("name", "name-label,data-type-label,value-label", 10);
            m_Layout.stickRight ("name");
            m_Layout.stickTop ("name");
            m_Layout.alignBelow ("data-type", "name", 5);
            m_Layout.stickRight ("data-type");
            m_Layout.stickLeft ("value-label");
            m_Layout.vCenter ("value-label", "value");
            // The value row sits 5 pixels below the data type and stretches to the right edge,
            // like the rows above it.
            m_Layout.alignBelow ("value", "data-type", 5);
            m_Layout.stickRight ("value");
        }

        /**
         * Save the column settings.
         */
        public void ok () {
            // The value is stored on the column before super.ok runs, so the base class finishes
            // with the updated value already set.
            m_Group.value = m_Value.getText ();
            super.ok ();
        }
    }

    //
    // Statics.
    //
    private static final String[]   COLUMNS = {"TableModel.Column",
                                               "TableModel.Name",
                                               "TableModel.Type",
                                               "TableModel.Value"};
}
