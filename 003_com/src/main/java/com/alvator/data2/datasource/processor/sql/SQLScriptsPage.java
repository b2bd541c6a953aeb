/*
 * Builds a wizard page of five tabbed SQL editors, one for each stage of a data listener (start
 * and end of data, start and end of group, and each record), filled from the wizard's SQL
 * processor node. setWizard creates the editors and must run before doFinish, which reads their
 * text back into the node. When the wizard's node is not an SQLNode, the editors start from a
 * fresh SQLNode's values and doFinish leaves the node untouched, so those edits are not stored.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.editor.JEditor;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.jdbc.RESQLTypes;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.text.StyledEditorKit;

public class SQLScriptsPage extends RelativeLayoutWizardPage
                           implements IFinishPage
{
  public SQLScriptsPage() {
    super(PAGE_NAME, null);
    I18N.ENSEMBLE_MAP.injectObject(null, this, "SQLScriptsPage");
  }
  
  @Override public void setWizard(IWizard wizard) {
    super.setWizard(wizard);
    
    // The same "tabs" name is passed to the four stick calls below, which pin the pane to each
    // side of the page.
    JTabbedPane tabs = SwingFactory.newTabbedPane("tabs");
    ProcessorNode node = ((ProcessorWizard) m_Wizard).getProcessorNode();
    // Falls back to a new SQLNode's scripts so the page can still be built when the wizard holds
    // another kind of node.
    if (!(node instanceof SQLNode)) {
      node = new SQLNode();
    }
    SQLNode sqlNode = (SQLNode) node;
    
    m_StartData = buildScript(sqlNode.getStartData());
    m_StartGroup = buildScript(sqlNode.getStartGroup());
    m_ProcessRecord = buildScript(sqlNode.getProcessRecord());
    m_EndGroup = buildScript(sqlNode.getEndGroup());
    m_EndData = buildScript(sqlNode.getEndData());
    
    tabs.addTab(tabName("startData"), new JScrollPane(m_StartData));
    tabs.addTab(tabName("startGroup"), new JScrollPane(m_StartGroup));
    tabs.addTab(tabName("processRecord"), new JScrollPane(m_ProcessRecord));
    tabs.addTab(tabName("endGroup"), new JScrollPane(m_EndGroup));
    tabs.addTab(tabName("endData"), new JScrollPane(m_EndData));
    
    m_Component.add(tabs);
    stickLeft("tabs");
    stickRight("tabs");
    stickTop("tabs");
    stickBottom("tabs");
  }
  
  /**
   * Always complete, because no script is checked and any of them may be left empty.
   */
  @Override public boolean isPageComplete() {
    return true;
  }
  
  /**
   * Each editor gets its own kit instance rather than sharing one.
   */
  private JEditor buildScript(String s) {
    StyledEditorKit kit = new RESQLTypes.Kit();
    return new JEditor(s, kit);
  }
  
  /**
   * Writes each editor's current text back to the wizard's node, field for field, when that node
   * is an SQLNode.
   */
  @Override public void doFinish() {
    ProcessorWizard w = (ProcessorWizard) m_Wizard;
    ProcessorNode node = w.getProcessorNode();
    if (!(node instanceof SQLNode)) {
      return;
    }
    SQLNode sqlNode = (SQLNode) node;
    sqlNode.setStartData(m_StartData.getText());
    sqlNode.setStartGroup(m_StartGroup.getText());
    sqlNode.setProcessRecord(m_ProcessRecord.getText());
    sqlNode.setEndGroup(m_EndGroup.getText());
    sqlNode.setEndData(m_EndData.getText());
  }
  
  /**
   * Tab titles come from the "DataListener." keys, so "startData" looks up
   * "DataListener.startData".
   */
  private String tabName(String name) {
    return I18N.ENSEMBLE.getString("DataListener." + name);
  }
  
  public static final String PAGE_NAME = "SQL.Scripts";
  
  /**
   * All five editors are created only in setWizard, so doFinish depends on setWizard having run
   * first.
   */
  private JEditor m_StartData;
  private JEditor m_StartGroup;
  private JEditor m_ProcessRecord;
  private JEditor m_EndGroup;
  private JEditor m_EndData;
}
