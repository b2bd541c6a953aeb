/*
 * Wizard page that shows a map-field processor's output schema and lets the user infer it from the
 * input schema. setWizard reads the wizard's input schema and the current node's schema, then
 * builds the Infer button and the schema panel. Pressing Infer makes the MapField page finish so
 * its node holds the current map, then derives the schema from that node. doFinish repeats the
 * inference on the wizard's processor node and stores the result on it. setReferenceSchema must be
 * called before any inference over a non-empty map.
 */
package com.alvator.data2.datasource.processor.map;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ensemble.wizard.result.ResultSchemaPanel;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JButton;

class InferSchemaPage extends RelativeLayoutWizardPage
    implements ActionListener
{
    public static final String  NAME = "MapInferSchema";
    
    /**
     * Source of the column types given to mapped columns; set only through setReferenceSchema.
     */
    private DataSchema          m_ReferenceSchema;
    private DataSchema          m_SourceDataSchema;
    private DataSchema          m_Schema;
    private ResultSchemaPanel   m_Panel;
    
    public                  InferSchemaPage()
    {
        super(NAME, null);
        // Component texts are injected under the "MapFieldSchemaPage" keys, not under NAME.
        I18N.ENSEMBLE_MAP.injectObject(null, this, "MapFieldSchemaPage");
    }
    @Override
    public void             setWizard(IWizard wizard)
    {
        super.setWizard(wizard);

        ProcessorWizard pwiz   = (ProcessorWizard) wizard;
        JButton         infer = SwingFactory.newButton("infer");

        infer.setText(I18N.ENSEMBLE.getString("MapFieldSchemaPage.INFER_SCHEMA"));
        infer.addActionListener(this);
        m_SourceDataSchema = pwiz.getInputSchema();    
        // Without an input schema there is nothing to infer from, so the button stays disabled.
        infer.setEnabled(m_SourceDataSchema != null);
        
        ProcessorNode   node = pwiz.getProcessorNode();
        
        // For any other node type m_Schema keeps its previous value, which is null on a fresh
        // page.
        if (node instanceof MapFieldNode)
        {
            MapFieldNode    inode = (MapFieldNode) node;

            m_Schema = inode.getSchema();
        }
        m_Component.add(infer);

        m_Panel = new ResultSchemaPanel(true);
        m_Panel.setSchema(m_Schema, new HashSet<>());
        m_Component.add(m_Panel);
        // Layout refers to components by name: "infer" is the name given to the button above, and
        // the component named "schema" fills the space below it with a 5-pixel gap.
        stickTop("infer");
        hCenter("infer");
        putBelow("schema", "infer", 5);
        stickLeft("schema");
        stickRight("schema");
        stickBottom("schema");
        m_Panel.setAllowClearSelection(false);
    }
    @Override
    public void             actionPerformed(ActionEvent e)
    {
        ProcessorWizard     pwiz = (ProcessorWizard) m_Wizard;
        MapFieldPage        page = (MapFieldPage) m_Wizard.getPage("MapField");
        
        // Finishing the MapField page first pushes its edits into its node, so inference sees the
        // map the user just entered.
        page.doFinishPage();
        
        MapFieldNode        inode = page.getNode();
        
        m_Schema = MapFieldNode.inferSchema(pwiz, inode, m_SourceDataSchema, 
                                                        m_ReferenceSchema);
        // The result is only shown here; the node is not updated until doFinish.
        m_Panel.setSchema(m_Schema, new HashSet<>());
    }
    @Override
    public boolean          isPageComplete()
    {
        // Always complete, because doFinish recomputes the schema when an input schema exists
        // and otherwise keeps the current one.
        return true;
    }
    public void             doFinish()
    {
        ProcessorWizard     pwiz = (ProcessorWizard) m_Wizard;
        MapFieldNode        node = (MapFieldNode) pwiz.getProcessorNode();
        
        // Re-inferred from the node's stored map whether or not Infer was pressed, when an input
        // schema exists, then saved on the node.
        if (m_SourceDataSchema != null)
        {
            m_Schema = MapFieldNode.inferSchema(pwiz, node, m_SourceDataSchema, 
                                                            m_ReferenceSchema);
        }
        m_Panel.setSchema(m_Schema, new HashSet<>());
        // The schema is stored even when null, which leaves the node with no owned schema node.
        node.setSchema(m_Schema);
    }
    public void             setReferenceSchema(DataSchema refSchema)
    {
        m_ReferenceSchema = refSchema;
    }
}
