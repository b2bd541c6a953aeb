/*
 * Extends the schema table panel with a character width for each column. Its columns are
 * FixedWidthSchemaColumn objects whose public width appears as a fourth table column. getWidths
 * and setWidths copy widths between the column model and an int array by position, and
 * FixedWidthColumnDialog adds a width field to the inherited name and type editing.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FixedWidthDataSchemaPanel extends DataSchemaPanel {

    public SchemaColumn newColumn() {
        return new FixedWidthSchemaColumn();
    }
    
    /**
     * Casts every column to FixedWidthSchemaColumn, which holds only while newColumn creates the
     * columns. The array length equals getColumnCount.
     */
    public int[] getWidths() {
        int[] widths = new int[getColumnCount()];
        for (int i = 0; i < widths.length; i++)
            widths[i] = ((FixedWidthSchemaColumn)m_ColumnModel.getColumn(i)).width;
        return widths;
    }
    /**
     * Copies only the overlapping prefix. With 5 columns and 3 widths, columns 0 to 2 are set and
     * columns 3 and 4 keep their current widths; with 2 columns and 4 widths, the last two widths
     * are ignored.
     */
    public void setWidths(int[] widths) {
        int min = Math.min(widths.length, getColumnCount());
        for (int i = 0; i < min; i++) {
            ((FixedWidthSchemaColumn)m_ColumnModel.getColumn(i)).width = widths[i];
        }
    }

    public IColumnDialog newColumnDialog(JFrame f, String title, SchemaColumn group) {
        return new FixedWidthColumnDialog(f, title, (FixedWidthSchemaColumn) group);
    }

    protected String[] getColumnNames() {
        return COLUMNS;
    }

    /**
     * Position 3, "TableModel.Width", is the column that FixedWidthSchemaColumn.getData answers
     * for case 3.
     */
    private static final String[] COLUMNS = new String[] {
        "TableModel.Column", "TableModel.Name", "TableModel.Type",
        "TableModel.Width"
    };
    
    public static class FixedWidthSchemaColumn
            extends SchemaColumn {
        /**
         * Index 3 returns the boxed width; every other index falls through to the inherited
         * columns.
         */
        public Object getData(int idx) {
            switch (idx) {
                case 3:
                    return new Integer(width);
            }
            return super.getData(idx);
        }
        public int width;
    }
    public static class FixedWidthColumnDialog
            extends ColumnDialog<FixedWidthSchemaColumn> {
        public FixedWidthColumnDialog(JFrame f, String title, FixedWidthSchemaColumn group) {
            super(f, title, group);
        }
        /**
         * The width field's text is initialized from the edited column's current width.
         */
        protected JPanel buildUI() {
            JPanel c = super.buildUI();
            c.add(SwingFactory.newLabel("width-label"));
            m_Width = SwingFactory.newTextField("width");
            c.add(m_Width);
            FixedWidthSchemaColumn col = m_Group;
            m_Width.setText(Integer.toString(col.width));
            return c;
        }
        protected void setupConstraints() {
            I18N.ENSEMBLE_MAP.injectComponents("FixedWidthColumnDialog.", this);

            m_Layout.stickLeft("name-label");
            m_Layout.vCenter("name-label", "name");

            m_Layout.stickLeft("data-type-label");
            m_Layout.vCenter("data-type-label", "data-type");

            // width-label is included in the label list that positions the name field.
            m_Layout.putRight("name", "name-label,data-type-label,width-label", 10);
            m_Layout.stickRight("name");
            m_Layout.stickTop("name");

            m_Layout.alignBelow("data-type", "name", 5);
            m_Layout.stickRight("data-type");

            m_Layout.stickLeft("width-label");
            m_Layout.vCenter("width-label", "width");

            m_Layout.alignBelow("width", "data-type", 5);
            m_Layout.stickRight("width");
        }
        /**
         * When the text does not parse as an int, for example when it is empty or "12px", the
         * error message is shown and super.ok is skipped. The column's width then keeps its
         * previous value.
         */
        public void ok() {
            try {
                m_Group.width =
                Integer.parseInt(m_Width.getText());
                super.ok();
            } catch (Exception ex) {
                Elixir.error(I18N.ENSEMBLE.getString("FixedWidthDataSchema.CANT_PARSE_WIDTH"));
            }
        }
        private JTextField m_Width;
    }
}
