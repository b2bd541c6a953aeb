/*
 * Wizard page for the duplicate-removal settings: a check box for sorted input, a column table
 * backed by DuplicateTableModel, and buttons that check or clear every column. setWizard builds
 * the controls and refills them from an existing DuplicateNode. doFinish replaces the wizard's
 * node with a new one built from the controls. It then runs the data store page's finish, so that
 * page's properties land on the new node.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

class RemoveDuplicatesPage extends RelativeLayoutWizardPage implements
  IFinishPage, ActionListener
{
  public RemoveDuplicatesPage()
  {
      super("RemoveDuplicates", DataStoreTypePage.NAME);
      I18N.ENSEMBLE_MAP.injectObject(null, this, "RemoveDuplicatesPage");
  }

  public void setWizard(IWizard wizard)
  {
      super.setWizard(wizard);
      m_InputSorted = SwingFactory.newCheckBox("sorted");
      JButton selAll = SwingFactory.newButton("selAll");
      selAll.setActionCommand("selAll");
      selAll.addActionListener(this);
      JButton deselAll = SwingFactory.newButton("deselAll");
      deselAll.setActionCommand("deselAll");
      deselAll.addActionListener(this);
      m_Model = new DuplicateTableModel((ProcessorWizard) wizard);
      m_Table = SwingFactory.newTable();
      m_Table.setModel(m_Model);
      m_Component.add(m_InputSorted);
      m_Component.add(selAll);
      m_Component.add(deselAll);
      m_Component.add(SwingFactory.newScrollPane("table", m_Table));
      positionComponents();
      ProcessorNode node = ((ProcessorWizard) wizard).getProcessorNode();
      // Only an existing duplicate-removal node is read back; any other node leaves the box
      // unchecked and no tests selected.
      if (node instanceof DuplicateNode) {
          DuplicateNode dnode = (DuplicateNode) node;
          m_InputSorted.setSelected(dnode.isInputSorted());
          m_Model.setTests(dnode.getTests());
      }
      I18N.ENSEMBLE_MAP.injectComponents("RemoveDuplicatesPage.", m_Component);
  }

  private void positionComponents()
  {
      stickTop("sorted");
      stickLeft("sorted");
      stickTop("selAll");
      stickTop("deselAll");
      stickRight("deselAll");
      // selAll sits 5 pixels left of deselAll, which hugs the right edge; the table fills the
      // space below all three controls.
      putLeft("selAll", "deselAll", -5);
      putBelow("table", "sorted,selAll,deselAll", 5);
      stickLeft("table");
      stickRight("table");
      stickBottom("table");
  }

  public void actionPerformed(ActionEvent ev)
  {
      String cmd = ev.getActionCommand();
      // The action command strings set in setWizard pick the model operation.
      if ("selAll".equals(cmd))
          m_Model.selectAll();
      else if ("deselAll".equals(cmd))
          m_Model.deselectAll();
  }

  public boolean isPageComplete()
  {return true;}

  public void doFinish()
  {
      // A new node is built rather than the old one updated, so properties on the old node that
      // the store page does not rewrite are not carried over.
      DuplicateNode node = new DuplicateNode(m_InputSorted.isSelected(), m_Model.getTests());
      ((ProcessorWizard) m_Wizard).setProcessorNode(node);
      // The store page must run after setProcessorNode, because it writes its type and discard
      // properties onto whatever node the wizard holds.
      DataStoreTypePage page = (DataStoreTypePage) m_Wizard.getPage(DataStoreTypePage.NAME);
      page.performFinish();
  }

  private JCheckBox m_InputSorted;
  private DuplicateTableModel m_Model;
  private JTable m_Table;
}
