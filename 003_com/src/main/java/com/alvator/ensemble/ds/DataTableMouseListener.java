/*
 * Listens for popup triggers on a DataTable's Swing table and shows a menu with two save actions.
 * Each action asks for a parent folder through a wizard and creates a new "TempN.ds" file there.
 * It then builds a data source from the selected rows of the table's DataTableModel and saves it
 * into that file. Finally it runs the file type's properties action and then its default action on
 * the new file. The tabular action stores the selected records themselves. The random action
 * stores the schema plus, for each column, an expression listing that column's unique values among
 * the selected rows.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.wizard.AddFileTypeWizard;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.RawDataSource;
import com.alvator.data2.datasource.rnd.RndDataSource;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.I18N;
import com.alvator.util.FileUtil;
import com.alvator.util.StrBuffer;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class DataTableMouseListener extends MouseAdapter {
    public DataTableMouseListener(DataTable dt) {
        m_DataTable = dt;
    }

    /* MouseAdapter events */

    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and release are checked because Swing platforms differ on which of the two
        // events reports the popup trigger.
        if (e.isPopupTrigger()) {
            doPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            doPopup(e);
        }
    }
    
    /**
     * Shows the add-file wizard in the frame registered with Elixir and returns the chosen parent
     * folder. It returns null when the wizard ends without finishing, and callers then do nothing.
     */
    protected static FileObject chooseParentDirectory(FileType fileType) {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        Repository r = Elixir.get(Repository.class);
        AddFileTypeWizard wiz = new AddFileTypeWizard(r, fileType);
        frame.showWizard(wiz);
        if (wiz.isFinished()) {
            return wiz.getSelectedParent();
        }
        return null;
    }

    /**
     * Tries to creates a child in parent  of the given extension.
     */
    protected static FileObject createChild(FileObject parent, String ext) throws IOException {
        // Tries "Temp1" + ext, "Temp2" + ext and so on, and creates the first name for which
        // getChild returns null. For example, if Temp1.ds and Temp2.ds exist, Temp3.ds is created.
        String name = "Temp";
        int idx = 1;
        while (true) {
            FileObject child = parent.getChild(name + idx + ext);
            try {
                // Names that already exist are skipped with no limit. Only a failing createData
                // counts toward the limit.
                if (child == null) {
                     return parent.createData(name + idx + ext);
                }
            } catch (IOException ex) {
                // An IOException from createData is dropped and the next index is tried while idx
                // is at most 100. Past that, the exception is rethrown to the caller.
                if (idx > 100) {
                    throw ex;
                }
            }
            idx++;
        }
    }

    
    /** implements save selection as and save schema as */
    private class SaveTabularAction extends EnsembleAction {
        public SaveTabularAction() {
            super("DataTable.SaveTabular");
            // The action is disabled when the licence is read-only.
            setEnabled(!LicenceUtil.isReadOnly());
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
            FileType dsFileType = re.getFileType("text/x-datasource");
            FileObject parent = chooseParentDirectory(dsFileType);
            if (parent != null) {
                try {
                    FileObject child = createChild(parent, ".ds");
                    RawDataSource ds = new RawDataSource();
                    ds.setName(FileUtil.getNameWithoutExtension(child.getName()));

                    JTable swingTable = m_DataTable.getSwingTable();
                    // The cast assumes the DataTable's Swing table is backed by a DataTableModel.
                    DataTableModel model = (DataTableModel) swingTable.getModel();
                    // getDataSource returns a com.alvator.data2.DataTable, so this cast holds.
                    com.alvator.data2.DataTable all = (com.alvator.data2.DataTable) model.getDataSource();
                    DataSchema schema = all.getSchema();
                    
                    // Selected row indices are used directly as record positions in the model's
                    // data source. With no selection the array is empty, so the saved table keeps
                    // the schema but has no records.
                    int[] rows = swingTable.getSelectedRows();
                    DataRecord[] recs = new DataRecord[rows.length];
                    for (int i = 0; i < rows.length; i++) {
                        recs[i] = all.getRecord(rows[i]);
                    }
                    com.alvator.data2.DataTable table = new com.alvator.data2.DataTable("selection", schema, recs);
                    ds.setTable(table);

                    // The file is saved before the properties and open actions run, so both act on
                    // the written data source.
                    DSUtil.save(child, ds);
                    Action properties = dsFileType.getPropertiesAction(child);
                    properties.actionPerformed(null);                    
                    Action open = dsFileType.getDefaultAction(child);
                    open.actionPerformed(null);
                    
                } catch (IOException ex) {
                    // This reports an IOException from createChild or from saving.
                    Elixir.error(I18N.ENSEMBLE.getString("DataTable.CANT_CREATE_CHILD"), ex);
                }
            }
        }
    };

    /** implements save selection as and save schema as */
    private class SaveRandomAction extends EnsembleAction {
        public SaveRandomAction() {
            super("DataTable.SaveRandom");
            setEnabled(!LicenceUtil.isReadOnly());
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
            FileType dsFileType = re.getFileType("text/x-datasource");
            FileObject parent = chooseParentDirectory(dsFileType);
            if (parent != null) {
                try {
                    FileObject child = createChild(parent, ".ds");
                    RndDataSource ds = new RndDataSource();
                    ds.setName(FileUtil.getNameWithoutExtension(child.getName()));

                    JTable swingTable = m_DataTable.getSwingTable();
                    DataTableModel model = (DataTableModel) swingTable.getModel();
                    com.alvator.data2.DataTable all = (com.alvator.data2.DataTable) model.getDataSource();
                    DataSchema schema = all.getSchema();
                    // The schema of the whole table is stored as well as the generated columns.
                    ds.setSchema(schema);
                    
                    int[] rows = swingTable.getSelectedRows();
                    DataRecord[] recs = new DataRecord[rows.length];
                    for (int i = 0; i < rows.length; i++) {
                        recs[i] = all.getRecord(rows[i]);
                    }
                    com.alvator.data2.DataTable table = new com.alvator.data2.DataTable("selection", schema, recs);
                    // Each column of the new source is built from the unique values in the
                    // selected rows only.
                    RndDataSource.Column[] cols = buildColumns(table);
                    ds.setColumns(cols);

                    DSUtil.save(child, ds);
                    Action properties = dsFileType.getPropertiesAction(child);
                    properties.actionPerformed(null);                    
                    Action open = dsFileType.getDefaultAction(child);
                    open.actionPerformed(null);
                    
                } catch (IOException ex) {
                    Elixir.error(I18N.ENSEMBLE.getString("DataTable.CANT_CREATE_CHILD"), ex);
                }
            }
        }

        /**
         * builds the rnd data source columns from the unique values of each column of a data table
         */
        private RndDataSource.Column[] buildColumns(com.alvator.data2.DataTable table) {
            DataSchema schema = table.getSchema();
            RndDataSource.Column[] cols = new RndDataSource.Column[schema.getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                // The unique values come from the selection table, so an empty selection gives
                // "values()" for each column.
                Object[] data = table.getUniqueValues(i);
                StrBuffer sb = new StrBuffer();
                sb.append("values(");
                for (int j = 0; j < data.length; j++) {
                    // format the input so it can be parsed via the schema.parser.
                    sb.append(schema.format(schema.getColumnType(i), data[j]));
                    // A comma goes only between values. For example, unique values 1, 2 and 3 give
                    // the expression "values(1,2,3)".
                    if (j < data.length - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");
                // Every column gets the same "Expression" kind, with the values list as its text.
                cols[i] = new RndDataSource.Column("Expression", sb.toString());
            }
            return cols;
        }

    };

    private void doPopup(MouseEvent e) {
        JPopupMenu pm = new JPopupMenu();
        // The menu label depends on the selection: SAVE_SEL_AS when rows are selected, otherwise
        // SAVE_SCHEMA_AS. Both actions are offered either way.
        boolean hasSel = m_DataTable.getSwingTable().getSelectedRowCount() > 0;
        String key = hasSel ? "DataTable.SAVE_SEL_AS" : "DataTable.SAVE_SCHEMA_AS";
        JMenu menu = new JMenu(I18N.ENSEMBLE.getString(key));
        // New action instances are made on each popup, so their enabled state reflects the licence
        // at that moment.
        menu.add(new SaveTabularAction());
        menu.add(new SaveRandomAction());
        pm.add(menu);
        pm.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * This is the table whose Swing table supplies the selection and the model for both save
     * actions.
     */
    private DataTable  m_DataTable;
}
