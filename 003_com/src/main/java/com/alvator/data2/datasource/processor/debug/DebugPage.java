/*
 * Wizard page that edits a debug node's name and inspection string in two text fields. setWizard
 * creates the fields and their labels, lays them out, fills them from the wizard's current node
 * when that node is a DebugNode, and then injects localized text. doFinish replaces the wizard's
 * node with a new DebugNode built from the two fields.
 */
package com.alvator.data2.datasource.processor.debug;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;

import javax.swing.JTextField;

class DebugPage extends RelativeLayoutWizardPage implements IFinishPage {
  public DebugPage() {
    super("Debug", null);

    I18N.ENSEMBLE_MAP.injectObject(null, this, "DebugPage");
  }

  public void setWizard(IWizard wizard) {
    super.setWizard(wizard);

    m_Name = SwingFactory.newTextField("name");
    m_Inspect = SwingFactory.newTextField("inspect");

    m_Component.add(SwingFactory.newLabel("name-label"));
    m_Component.add(m_Name);

    m_Component.add(SwingFactory.newLabel("inspect-label"));
    m_Component.add(m_Inspect);

    // Layout runs after the components are added, because the constraints find components by the
    // names passed to SwingFactory.
    positionComponents();

    // Prime the components with existing props in node.
    ProcessorNode node = ((ProcessorWizard)wizard).getProcessorNode();
    if(node instanceof DebugNode) {
      DebugNode dnode = (DebugNode)node;
      m_Name.setText(dnode.getName());
      m_Inspect.setText(dnode.getInspectionString());
    }

    I18N.ENSEMBLE_MAP.injectComponents("DebugPage.", m_Component);
  }

  private void positionComponents() {
    stickTop("name");
    stickRight("name");
    stickLeft("name-label");
    vCenter("name-label", "name");
    putRight("name", "name-label,inspect-label", 10);

    stickLeft("inspect-label");
    vCenter("inspect-label", "inspect");
    alignBelow("inspect", "name", 5);
    stickRight("inspect");
  }

  /**
   * The page is always complete, so empty fields are accepted and saved as empty strings.
   */
  public boolean isPageComplete() {
    return true;
  }

  public void doFinish() {
    DebugNode node = new DebugNode(m_Name.getText(), m_Inspect.getText());
    ((ProcessorWizard)m_Wizard).setProcessorNode(node);
  }

  private JTextField m_Name;
  private JTextField m_Inspect;
}
