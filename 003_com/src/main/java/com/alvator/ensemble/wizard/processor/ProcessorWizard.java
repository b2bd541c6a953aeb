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
 * node's processor type, which edit the wizard's ProcessorNode. A node with no type yet (a new one
 * from the palette) chooses it on a ChooseProcessorTypePage between the two.
 */
public class ProcessorWizard extends GOWizard {
   public ProcessorWizard(ProcessorGO go) {
      super("ProcessorWizard.Title");
      m_GO = go;
      m_Node = go.getProcessorNode();
      String type = go.getProcessorType();
      IProcessorUI ui = type == null ? null : ProcessorRegistry.newProcessorUI(type);
      m_UI = ui;
      // A new node's pages start from no node; the default node is taken at finish if no page set one.
      List<IWizardPage> pages = ui == null ? new ArrayList<IWizardPage>() : ui.getWizardPages();
      String next = ui == null ? ChooseProcessorTypePage.NAME : pages.isEmpty() ? null : pages.get(0).getName();
      m_First = new GOFirstPage<ProcessorGO>(go, "GOFirstPage", next);
      add(m_First);
      I18N.ENSEMBLE_MAP.injectComponents("", (Container) m_First.getComponent());
      if (ui == null)
         add(new ChooseProcessorTypePage());
      for (IWizardPage p : pages)
         add(p);
   }

   /** As the data source wizards: Finish follows the page shown, once the node has a type. */
   public boolean canFinish() {
      return m_UI != null && m_Container.getCurrentPage().isPageComplete();
   }

   /**
    * The type chosen on the ChooseProcessorTypePage: its pages, starting from the node's own,
    * replace those of a type chosen before. Returns the name of its first page, or null.
    */
   String setUI(IProcessorUI ui) {
      m_Pages.removeAll(m_UIPages);
      m_UI = ui;
      m_Node = m_GO.getProcessorNode();
      m_UIPages = ui.getWizardPages();
      for (IWizardPage p : m_UIPages)
         add(p);
      return m_UIPages.isEmpty() ? null : m_UIPages.get(0).getName();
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
   private List<IWizardPage> m_UIPages = new ArrayList<IWizardPage>();
}
