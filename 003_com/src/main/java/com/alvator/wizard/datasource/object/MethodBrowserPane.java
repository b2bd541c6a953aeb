/*
 * Shows a split pane with a class tree on the left and a method table on the right. The tree has
 * no model until loadTree fetches one from the IExt service obtained through Elixir. Selecting a
 * node passes the selected class name to the same service and puts the table model it returns into
 * the method table. Errors during that swap are logged, not thrown.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.arch.IExt;
import com.alvator.arch.ext.ExtUtil;
import com.alvator.arch.ext.MethodTableModel;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.TCellRenderer;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;

import org.apache.log4j.Logger;

/**
 * Split pane browsing classes and their methods.
 */
public class MethodBrowserPane extends JSplitPane {
    /**
     * Class tree.
     */
    private final JTree m_ClassTree;

    /**
     * Method table.
     */
    private final JTable m_MethodTable;

    /**
     * Construct the browser pane.
     */
    public MethodBrowserPane() {
        // The null model leaves the tree empty until loadTree is called.
        m_ClassTree = new JTree((TreeModel) null);
        m_ClassTree.setRootVisible(false);
        m_ClassTree.setCellRenderer(new TCellRenderer());
        m_ClassTree.addTreeSelectionListener(new PathTSL());

        m_MethodTable = SwingFactory.newTable();
        // The table starts with a MethodTableModel built from null and keeps it until a class is
        // first selected.
        m_MethodTable.setModel(new MethodTableModel(null));
        m_MethodTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //
        // Create split pane.
        //
        setLeftComponent(new JScrollPane(m_ClassTree));
        setRightComponent(new JScrollPane(m_MethodTable));
        setOrientation(HORIZONTAL_SPLIT);
        // The divider starts 120 pixels from the left and is 2 pixels wide.
        setDividerLocation(120);
        setDividerSize(2);
    }

    public void loadTree() {
        // Each call asks the service for the class tree again and replaces the model, so calling
        // it again reloads the tree.
        IExt ext = Elixir.get(IExt.class);
        m_ClassTree.setModel(ext.getClassTree());
    }

    public JTree getClassTree() {
        return m_ClassTree;
    }

    public JTable getMethodTable() {
        return m_MethodTable;
    }

    //
    // TreeSelectionListener.
    //
    public class PathTSL implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            try {
                IExt ext = Elixir.get(IExt.class);
                // Any exception here, including one from resolving the selected class, is logged.
                // The table then keeps its previous model.
                String clsName = ExtUtil.getSelectedClass(e);
                m_MethodTable.setModel(ext.getMethodTable(clsName));
            } catch (Exception ex) {
                m_Log.error("MethodBrowserPane::PathTreeSelectionListener", ex);
            }
        }
    }

    static final Logger m_Log = Logger.getLogger(MethodBrowserPane.class);
}
