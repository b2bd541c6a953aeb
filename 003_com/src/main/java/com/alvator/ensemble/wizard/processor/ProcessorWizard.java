package com.alvator.ensemble.wizard.processor;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.data2.datasource.processor.ProcessorRegistry;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.ProcessorGO;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.GOFirstPage;
import com.alvator.wizard.GOWizard;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * The property wizard of a processor node: name and colour, then the pages of the UI of the
 * node's processor type (the first UI in path order when the node has no type yet), which edit
 * the wizard's ProcessorNode.
 */
public class ProcessorWizard extends GOWizard {
   public ProcessorWizard(ProcessorGO go) {
      super("ProcessorWizard.Title");
      m_GO = go;
      m_Node = go.getProcessorNode();
      String type = go.getProcessorType();
      IProcessorUI ui = type == null ? null : ProcessorRegistry.newProcessorUI(type);
      if (ui == null)
         {
         IProcessorUI[] all = ProcessorRegistry.getProcessorsUI();
         if (all.length > 0) ui = all[0];
         }
      m_UI = ui;
      // A new node's pages start from no node; the default node is taken at finish if no page set one.
      List<IWizardPage> pages = ui == null ? new ArrayList<IWizardPage>() : ui.getWizardPages();
      m_First = new GOFirstPage<ProcessorGO>(go, "GOFirstPage", pages.isEmpty() ? null : pages.get(0).getName());
      add(m_First);
      I18N.ENSEMBLE_MAP.injectComponents("", (Container) m_First.getComponent());
      for (IWizardPage p : pages)
         add(p);
   }

   /** As the data source wizards: Finish follows the page shown. */
   public boolean canFinish() {
      return m_Container.getCurrentPage().isPageComplete();
   }

   private void add(IWizardPage p) {
      m_Pages.add(p);
      p.setWizard(this);
   }

   public ProcessorNode getProcessorNode() {
      return m_Node;
   }

   public void setProcessorNode(ProcessorNode node) {
      m_Node = node;
   }

   public DataSchema getInputSchema() {
      return m_GO.getInputSchema();
   }

   public InOutGO getInput() {
      return m_GO.getInput();
   }

   public boolean performFinish() {
      m_First.performFinish();
      for (IWizardPage p : m_Pages)
         if (p instanceof IFinishPage)
            ((IFinishPage) p).doFinish();
      if (m_UI != null)
         m_GO.setProcessorType(m_UI.getType());
      if (m_Node == null && m_UI != null)
         m_Node = m_UI.getDefaultNode();
      if (m_Node != null)
         m_GO.setProcessorNode(m_Node);
      if (m_GO.getDiagram() != null)
         m_GO.getDiagram().drawShapes();
      return true;
   }

   private ProcessorGO m_GO;
   private ProcessorNode m_Node;
   private IProcessorUI m_UI;
   private GOFirstPage<ProcessorGO> m_First;
}
