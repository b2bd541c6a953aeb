/*
 * A wizard page for editing the output schema of a JavaScript processor node. setWizard places a
 * copy button above a schema panel, and the button loads the wizard's input schema into that
 * panel. The first time the page is shown, the panel is filled from the node's stored schema
 * instead. doFinish writes the panel's schema back to the node only if the page was shown, so
 * finishing the wizard without visiting this page leaves the node's schema unchanged.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.DataSchemaPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class JSSchemaPage
        extends RelativeLayoutWizardPage
        implements ActionListener
{
    public static final String PAGE_NAME = "JS.Schema";

    private DataSchemaPanel m_SchemaPanel;

    /**
     * Set the first time the page is shown. It guards both the one-time load from the node and the
     * write-back in doFinish.
     */
    private boolean m_Initialized;

    public JSSchemaPage()
    {
        super(PAGE_NAME, null);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "JSSchemaPage");
    }

    public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);
        addButton("copy", this);
        m_SchemaPanel = new DataSchemaPanel();
        m_SchemaPanel.setName("schema");
        m_Component.add(m_SchemaPanel);
        I18N.ENSEMBLE_MAP.injectComponents("JSSchemaPage.", m_Component);
        stickTop("copy");
        hCenter("copy");

        stickLeft("schema");
        // The panel sits 5 units below the button and fills the remaining width and height.
        putBelow("schema", "copy", 5);
        stickRight("schema");
        stickBottom("schema");
    }

    public void actionPerformed(ActionEvent e)
    {
        // Overwrites whatever the panel holds with the wizard's input schema.
        DataSchema schema = ((ProcessorWizard) m_Wizard).getInputSchema();
        m_SchemaPanel.setSchema(schema);
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        if (b && !m_Initialized) {
            JavaScriptNode node = getNode();
            if (node != null) {
                m_SchemaPanel.setSchema(node.getSchema());
            }
            m_Initialized = true;
        }
    }

    public boolean isPageComplete()
    {
        return true;
    }

    public void doFinish()
    {
        if (m_Initialized) {
            getNode().setSchema(m_SchemaPanel.getSchema());
        }
    }

    private JavaScriptNode getNode()
    {
        ProcessorNode node = ((ProcessorWizard) m_Wizard).getProcessorNode();
        if (node instanceof JavaScriptNode) {
            return (JavaScriptNode) node;
        }
        else {
            return null;
        }
    }
}
