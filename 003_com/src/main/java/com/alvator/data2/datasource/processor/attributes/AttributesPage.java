/*
 * Wizard page that lists the input columns with their attributes, lets the user edit them, and
 * turns the table into a new AttributesNode. setWizard builds the panel and fills it from the
 * wizard's input schema. A double-click on a row opens a modal attributes dialog whose result is
 * written back into that row. doFinish collects every row into a node and hands it back to the
 * wizard.
 */
package com.alvator.data2.datasource.processor.attributes;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.attributes.ui.DataAttributesDialog;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ensemble.wizard.result.ResultSchemaPanel;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.table.AbstractTableModel;

class AttributesPage extends RelativeLayoutWizardPage implements IFinishPage
{
    public AttributesPage()
    {
        super("Attributes", null);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "AttributesPage");
    }

    @Override
    public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);

        // Passing false for editButton installs no in-cell editor, so editing happens only through
        // the double-click listener added below.
        m_SchemaPanel = new AttributesSchemaPanel(wizard.isReadOnly(), false);
        m_SchemaPanel.getTable().addMouseListener(new ML());
        
        m_Component.add("schema", m_SchemaPanel);
        positionComponents();
        
        DataSchema s = ((ProcessorWizard)m_Wizard).getInputSchema();
        ProcessorNode node = ((ProcessorWizard)wizard).getProcessorNode();
        if (s != null) {
            // If the wizard already holds an AttributesNode, its stored attributes are shown
            // applied to the input; otherwise the raw input columns are shown. With no input
            // schema the table stays empty.
            DataSchema schemaToShow;
            if (node instanceof AttributesNode) {
                schemaToShow = ((AttributesNode)node).getSchema(s);
            }
            else
                schemaToShow = s;
            
            m_SchemaPanel.setSchema(schemaToShow, new HashSet<>());
        }
        
        I18N.ENSEMBLE_MAP.injectComponents("AttributesPage.", m_Component);
    }

    private void positionComponents()
    {
        stickTop("schema");
        stickLeft("schema");
        stickRight("schema");
        stickBottom("schema");
    }
    
    @Override
    public boolean isPageComplete()
    {
        // Nothing on this page needs validation, so Finish is always allowed.
        return true;
    }

    @Override
    public void doFinish()
    {
        // A fresh node is built on each finish, so entries from an earlier node are replaced, not
        // merged. Every row is stored, and empty attribute sets are dropped later when the node is
        // saved.
        AttributesNode node = new AttributesNode();
        int count = m_SchemaPanel.getColumnCount();
        for (int i = 0; i < count; ++i) {
            ResultSchemaPanel.SchemaColumn col = m_SchemaPanel.getColumn(i);
            
            node.putAttributes(col.name, col.attrs);
        }
        ((ProcessorWizard)m_Wizard).setProcessorNode(node);
    }

    private class ML extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2) {
                int idx = m_SchemaPanel.getSelection();
                // A negative index means no row is selected.
                if (idx >= 0) {
                    ResultSchemaPanel.SchemaColumn col = m_SchemaPanel.getColumn(idx);
                    ElixirFrame f = Elixir.get(ElixirFrame.class);
                    DataAttributesDialog dlg = new DataAttributesDialog(f.getFrame(), col.attrs, m_Wizard.isReadOnly());
                    dlg.setLocationRelativeTo(m_Component);
                    f.showModal(dlg);

                    // Cancelling leaves the row's attributes untouched; on OK the row is repainted
                    // so the renderer shows the new value.
                    if (dlg.isOk()) {
                        col.attrs = dlg.getDataAttributes();
                        
                        AbstractTableModel model = (AbstractTableModel)m_SchemaPanel.getTable().getModel();
                        model.fireTableRowsUpdated(idx, idx);
                    }
                }
            }
        }
    }

    private AttributesSchemaPanel m_SchemaPanel;
}
