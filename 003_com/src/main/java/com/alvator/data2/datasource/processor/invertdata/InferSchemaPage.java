/*
 * Second wizard page for the invert-data processor, which shows the result schema and can infer
 * it. setWizard takes the schema from the wizard's existing InvertDataNode, if there is one, and
 * shows it in a ResultSchemaPanel below an infer button. Pressing the button builds a node from
 * the current settings on the InvertDataPage and asks InvertDataProcessor.inferSchema for a new
 * schema. doFinish stores the schema on the wizard's node.
 */
package com.alvator.data2.datasource.processor.invertdata;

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

class InferSchemaPage extends RelativeLayoutWizardPage implements ActionListener {
  public final static String NAME = "InvertData.InferSchema";

  public InferSchemaPage() {
    super(NAME, null);

    I18N.ENSEMBLE_MAP.injectObject(null, this, "InvertDataSchemaPage");
  }

  public void setWizard(IWizard wizard) {
    super.setWizard(wizard);

    ProcessorWizard pwiz = (ProcessorWizard)wizard;

    JButton infer = SwingFactory.newButton("infer");
    infer.setText(I18N.ENSEMBLE.getString("InvertDataSchemaPage.INFER_SCHEMA"));
    infer.addActionListener(this);

    // Inferring needs an input schema.
    infer.setEnabled(pwiz.getInputSchema() != null);

    // Prime the components with existing props in node.
    ProcessorNode node = pwiz.getProcessorNode();
    if(node instanceof InvertDataNode) {
      InvertDataNode inode = (InvertDataNode)node;
      m_Schema = inode.getSchema();
    }

    m_Component.add(infer);

    m_Panel = new ResultSchemaPanel(true);
    m_Panel.setSchema(m_Schema, new HashSet<>());
    m_Component.add(m_Panel);

    stickTop("infer");
    hCenter("infer");
    putBelow("schema", "infer", 5);
    stickLeft("schema");
    stickRight("schema");
    stickBottom("schema");
  }

  // Infer result schema.
  public void actionPerformed(ActionEvent e) {
    ProcessorWizard pwiz = (ProcessorWizard)m_Wizard;
    // Uses the settings as currently entered on the first page, not the node saved in the wizard,
    // and passes the previous schema on to inferSchema.
    InvertDataNode inode = ((InvertDataPage)m_Wizard.getPage(InvertDataPage.NAME)).getNode();
    m_Schema = InvertDataProcessor.inferSchema(pwiz, inode, m_Schema);
    m_Panel.setSchema(m_Schema, new HashSet<>());
  }

  public boolean isPageComplete() {
    return true;
  }

  public void doFinish() {
    ProcessorWizard pwiz = (ProcessorWizard)m_Wizard;
    // InvertDataPage.doFinish sets a fresh node in the wizard before calling this, so the schema
    // lands on that new node.
    InvertDataNode node = (InvertDataNode)pwiz.getProcessorNode();
    node.setSchema(m_Schema);
  }

  private DataSchema m_Schema;
  private ResultSchemaPanel m_Panel;
}
