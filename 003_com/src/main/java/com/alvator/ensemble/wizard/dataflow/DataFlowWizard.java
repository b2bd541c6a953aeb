/*
 * Edits a flow's Input_Test user property on one page that offers no choices. On finish it writes
 * the property to the flow, then redraws the diagram, but only when the flow belongs to one.
 */
package com.alvator.ensemble.wizard.dataflow;

import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.wizard.UserPropertyPage;
import com.alvator.wizard.GOWizard;

/**
 * The property wizard of a flow: the label (test) shown on it.
 */
public class DataFlowWizard extends GOWizard {
   public DataFlowWizard(DataFlowGO go) {
      super("DataFlowWizard.Title");
      m_GO = go;
      m_Page = new UserPropertyPage("UserPropertyPage", null, go, new String[] { "Input_Test" }, null);
      m_Pages.add(m_Page);
      m_Page.setWizard(this);
   }

   public boolean performFinish() {
      m_Page.performFinish();
      if (m_GO.getDiagram() != null)
         m_GO.getDiagram().drawShapes();
      return true;
   }

   private DataFlowGO m_GO;
   private UserPropertyPage m_Page;
}
