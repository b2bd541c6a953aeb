/*
 * Wizard page where the user picks a reference data source and builds a list of source-to-target
 * field name pairs for a MapFieldNode. The pairs live in m_List, which the table model reads
 * directly and the table's plus, minus and edit actions change; m_Maps is the map form that is
 * loaded from the node and rebuilt on finish. Editing the path field or choosing a source in the
 * repository chooser re-resolves the reference data source and its schema, and adding pairs is
 * enabled only while it resolves. On finish, the pairs go into a new MapFieldNode given to the
 * ProcessorWizard, and the reference schema goes to the InferSchemaPage looked up as
 * "MapInferSchema". setWizard must run before the page is used, since it creates the text field,
 * table and model the other methods rely on.
 */
package com.alvator.data2.datasource.processor.map;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryChooser;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.EditableTable;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

class MapFieldPage extends RelativeLayoutWizardPage implements IFinishPage
{
    public static final Logger m_Log = Logger.getLogger(MapFieldPage.class);
    
    /**
     * Column header keys for the table; column 0 is the source field and column 1 the target name,
     * matching the two-element arrays stored in m_List.
     */
    public static final String[] MAPFIELDS = new String[] {
        "MapFieldPage.SOURCE",
        "MapFieldPage.MAP"
    };
    
    /**
     * Page name; MapFieldUI also reports it as the processor type.
     */
    public static final String NAME = "MapField";
    
    /**
     * Opens a repository chooser limited to data source files and, on OK, stores the chosen path,
     * shows it in the text field and loads that source's schema into m_RefDataSchema.
     */
    class SelectDataSourceAL implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
            FileType dsType = re.getFileType("text/x-datasource");

            RepositoryChooser rc = new RepositoryChooser(f.getFrame(),
                    I18N.ENSEMBLE.getString("MapFieldPage.SELECTION_DATASOURCE"), dsType);
            rc.setCanSelectFolders(false);
            rc.setLocationRelativeTo(m_Select);
            f.showModal(rc);
            // Cancelling leaves the current reference untouched.
            if (rc.isOk() == false)
                return;
            
            FileObject fo = rc.getSelection();
            m_ReferenceDataSource = fo.getPath();
            // Once setWizard has attached DocumentWatch, setting the text also re-resolves the
            // source and updates the add button and text colour.
            m_DS.setText(m_ReferenceDataSource);
            
            DataSourceManager dsm = Elixir.get(DataSourceManager.class);
            try {
                IDataSource ds = dsm.getDataSource(null, m_ReferenceDataSource);
                m_RefDataSchema = ds.getSchema();
            } catch (DataException e1) {
                m_Log.warn("Unable to locate: " + m_ReferenceDataSource);
            }
        }        
    }

    /**
     * Table model backed directly by the page's m_List, so a cell is element columnIndex of the
     * {source, target} pair in that row.
     */
    public class MapFieldTableModel extends ElxTableModel
    {
        MapFieldTableModel()
        {
            super(I18N.ENSEMBLE, MAPFIELDS);
        }
        @Override
        public int getRowCount() {
            return m_List.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            String pairStr[] = m_List.get(rowIndex);
            return pairStr[columnIndex];
        }    
    }
    
    /**
     * Editable table that registers itself as its own action listener, so the plus, minus and edit
     * commands land in actionPerformed below.
     */
    public class MapFieldTable extends EditableTable
    {

        public MapFieldTable(MapFieldTableModel model)
        {
            super(model, true, false);
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            addActionListener(this);
        }
        
        /**
         * Driven by refreshReference and setWizard, so adding is only offered while a reference
         * source is set.
         */
        public void setEnableAdd(boolean add)
        {
            m_Plus.setEnabled(add);
        }
        
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            String cmd = ev.getActionCommand();
            
            int idx = -1;
            
            // Selected rows are removed from the highest index down so each removal leaves the
            // indices still to be removed unchanged; for selected rows {1, 3}, row 3 goes first,
            // then row 1. The row above the first removed one is then selected, and when that
            // falls outside the list (row 0 removed gives -1) the table is just refreshed.
            if ("minus".equals(cmd)) {
                int idxs[] = m_Table.getSelectedRows();
                Arrays.sort(idxs);
                for (int i = idxs.length - 1; i >= 0; i--)
                    m_List.remove(idxs[i]);
                int sel = idxs[0]-1;
                if (sel < 0 ||  sel >= m_Model.getRowCount()) {
                    m_Model.fireTableDataChanged();
                    return;
                }
                
                idx = sel;
            }
            
            // Passing m_List lets the editor refuse when every source column is already mapped; on
            // success the pair is appended and the new last row selected.
            if ("plus".equals(cmd)) {
                String[] result = showMapFieldEditor(null, m_List);
                if (result != null) {
                    m_List.add( result);
                    idx = m_Model.getRowCount()-1;
                }
            } else if ("edit".equals(cmd)) {
                idx = m_Table.getSelectedRow();
                String []fsv = m_List.get(idx);
                String[] result = showMapFieldEditor(fsv, null);
                if (result != null)
                    m_List.set(idx, result);
            }
                           
            m_Model.fireTableDataChanged();
            m_Table.getSelectionModel().setSelectionInterval(idx, idx);
        }
        
        /**
         * Re-resolves the reference first so a changed path is picked up, and returns null when
         * either schema is missing or the list already holds one pair per source column; with a
         * 4-column source schema and 4 pairs, the information message is shown and null returned.
         * Otherwise it returns whatever the modal MapFieldDialog yields.
         */
        public String[] showMapFieldEditor(String[] val, List<String[]> mapFields)
        {
            refreshReference();
            
            if (m_SourceDataSchema == null || m_RefDataSchema == null)
                return null;

            if (mapFields != null && mapFields.size() == m_SourceDataSchema.getColumnCount()) {
                JOptionPane.showMessageDialog(m_Table, 
                        I18N.ENSEMBLE.getString("MapFieldPage.ALL_FIELDMAPPED"), 
                        I18N.ENSEMBLE.getString("MapFieldPage.title"), JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
            
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            MapFieldDialog mfd = new MapFieldDialog(f.getFrame(), m_List, m_SourceDataSchema, m_RefDataSchema, val, mapFields);
            mfd.setLocationRelativeTo(getTable());
            f.showModal(mfd);
            return mfd.getResult();
        }
    }
    
    
    /**
     * Keeps m_ReferenceDataSource in step with the path field on every insert, removal or
     * attribute change, re-resolving the source each time.
     */
    class DocumentWatch implements DocumentListener
    {        
        private void update()
        {           
            m_ReferenceDataSource = m_DS.getText();
            refreshReference();
        }
        @Override
        public void changedUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            update();
        }
    }

    public MapFieldPage()
    {
        super(NAME, "MapInferSchema");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "MapFieldPage");
    }
    
    /**
     * Builds the reference row and the mapping table, reads the input schema from the wizard, and
     * when the wizard already carries a MapFieldNode loads its reference path and map into the
     * page. Both casts require the wizard to be a ProcessorWizard.
     */
    @Override
    public void setWizard(IWizard wiz)
    {
        super.setWizard(wiz);
        ProcessorWizard pwiz = (ProcessorWizard)m_Wizard;
        
        
        m_DS = SwingFactory.newTextField("refds");
        m_DSForground = m_DS.getForeground();
        m_Select = SwingFactory.newDotsButton();
        m_Select.setName("refds-select");
        m_Select.addActionListener( new SelectDataSourceAL());
        
        JLabel lbl = SwingFactory.newLabel("refds-lbl");
        JPanel pnl = new JPanel();
        pnl.setLayout(new BorderLayout());
        pnl.add("West", lbl);        
        pnl.add("Center", m_DS);
        pnl.add("East", m_Select);
        pnl.setName("ref");
        m_Component.add(pnl);
        
        m_MapTable = new MapFieldTable(m_Model = new MapFieldTableModel());
        JScrollPane jsp = new JScrollPane (
                m_MapTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setName("model");
        m_Component.add(jsp);
        
        m_SourceDataSchema = pwiz.getInputSchema();
        
        ProcessorNode node = ((ProcessorWizard)wiz).getProcessorNode();
        if (node instanceof MapFieldNode) {
            m_Node = (MapFieldNode)node;
            m_ReferenceDataSource = m_Node.getReferenceDataSource();
            m_Maps = m_Node.getMap();
           
            // DocumentWatch is not attached yet, so the text is set and refreshReference called
            // explicitly to resolve the stored source.
            if (m_ReferenceDataSource != null) {
                m_DS.setText(m_ReferenceDataSource);
                refreshReference();
            }
            
            // Fills m_List and the table from the node's map.
            update();
        }
        
        positionComponents();
        
        
        // After setup the add button follows only whether a path is present; later edits go
        // through refreshReference instead.
        m_MapTable.setEnableAdd(!StringUtil.isEmpty(m_DS.getText()));
        m_DS.getDocument().addDocumentListener( new DocumentWatch());
        
        I18N.ENSEMBLE_MAP.injectComponents("MapFieldPage.", m_Component);  
    }
    
   
    
    
    /**
     * Hands the current reference schema to the infer-schema page each time the page's visibility
     * changes.
     */
    @Override
    public void setVisible(boolean visible)
    {
        InferSchemaPage isp = (InferSchemaPage)m_Wizard.getPage("MapInferSchema");
        isp.setReferenceSchema(m_RefDataSchema);
    }

    /**
     * The reference row is pinned to the top and both sides; the table sits 5 below it and fills
     * the remaining space.
     */
    private void positionComponents()
    {
        stickTop("ref");
        stickLeft("ref");
        stickRight("ref");
        
        putBelow("model", "ref", 5);
        stickLeft("model");
        stickRight("model");
        stickBottom("model");
    }
    
    /**
     * A page with no pairs is still complete.
     */
    @Override
    public boolean isPageComplete() {
        return true;
    }

    /**
     * Rebuilds the map from m_List with put, so pairs sharing a source name keep the last target:
     * {a, x} then {a, y} gives a→y. A new node is created each time, carrying the map and the
     * reference path.
     */
    public void doFinishPage()
    {
        InferSchemaPage isp = (InferSchemaPage)m_Wizard.getPage("MapInferSchema");        
        isp.setReferenceSchema(m_RefDataSchema);
       
       
        m_Node = new MapFieldNode();
        m_Maps.clear();
       
        for (String[] keyvalue : m_List)
            m_Maps.put(keyvalue[0], keyvalue[1]);
        m_Node.setMap(m_Maps);
        m_Node.setReferenceDataSource(m_ReferenceDataSource);
        ((ProcessorWizard)m_Wizard).setProcessorNode(m_Node);
    }
    
    /**
     * Finishes this page first so the infer-schema page finishes after the node has been handed to
     * the wizard.
     */
    @Override
    public void doFinish()
    {
        doFinishPage();
        ((InferSchemaPage)m_Wizard.getPage("MapInferSchema")).doFinish();
    }
    
    /**
     * Rebuilds m_List from m_Maps in the map's iteration order and refreshes the table; a null
     * m_Maps leaves the list as it is.
     */
    public void update()
    {
        if (m_Maps == null)
            return;
        
        Set<String> keys = m_Maps.keySet();
        
        m_List.clear();
        for (String key : keys)
            m_List.add( new String[]{ key, m_Maps.get(key)});

        m_Model.fireTableDataChanged();
    }

    /**
     * Runs doFinish for its effect, so each call replaces m_Node with a freshly built node.
     */
    protected MapFieldNode getNode() 
    {
        doFinish();
        return m_Node; 
    }
    

    /**
     * A DataException is swallowed and treated like a missing source: the schema is cleared,
     * adding disabled and the path shown in red. A resolved source loads its schema, enables
     * adding and restores the saved text colour.
     */
    public void refreshReference()
    {
        DataSourceManager dsm = Elixir.get(DataSourceManager.class);

        IDataSource refds = null;
        try {
            refds = dsm.getDataSource(null, m_ReferenceDataSource);
        } catch (DataException e1) { }
           
          
        if (refds == null) {
            m_RefDataSchema  = null;
            m_MapTable.setEnableAdd(false);
            m_DS.setForeground(Color.RED);
        } else {
            m_RefDataSchema  = refds.getSchema();
            m_MapTable.setEnableAdd(true);
            m_DS.setForeground(m_DSForground);
        }
    }
    
    /**
     * Map form exchanged with the node; loaded in setWizard and refilled from m_List in
     * doFinishPage.
     */
    private Map<String, String> m_Maps = new HashMap<String, String>();
    /**
     * Table rows as {source, target} pairs, shared by the model, the table actions and
     * MapFieldDialog.
     */
    private ArrayList<String[]> m_List = new ArrayList<String[]>();
    private MapFieldTableModel m_Model;
    /**
     * Input schema from the wizard; its column count bounds how many pairs may be added.
     */
    private DataSchema m_SourceDataSchema;
    private String m_ReferenceDataSource;
    private DataSchema m_RefDataSchema;
    private MapFieldNode m_Node;
    private JButton m_Select;
    private JTextField m_DS;
    /**
     * Original text colour, restored once the path resolves after being shown in red.
     */
    private Color m_DSForground;
    private MapFieldTable m_MapTable;
}
