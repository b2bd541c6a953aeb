/*
 * First wizard page for the invert-data processor. The user picks the column to invert from the
 * input schema's columns, enters a field name and marks in a table which fields to keep. setWizard
 * creates and lays out the controls and fills them from the wizard's existing InvertDataNode; the
 * select-all and deselect-all buttons act on the table model. getNode builds a fresh node from the
 * current controls and is used both here and by InferSchemaPage. doFinish stores that node and
 * then lets the infer page attach its schema.
 */
package com.alvator.data2.datasource.processor.invertdata;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class InvertDataPage extends RelativeLayoutWizardPage implements IFinishPage {
  public InvertDataPage() {
    super(NAME, InferSchemaPage.NAME);

    I18N.ENSEMBLE_MAP.injectObject(null, this, "InvertDataPage");
  }

  public void setWizard(IWizard wiz) {
    super.setWizard(wiz);

    ProcessorWizard pwiz = (ProcessorWizard)m_Wizard;

    m_Component.add(SwingFactory.newLabel("col-label"));
    // The column choices are the input schema's column names, or an empty list when the wizard has
    // no input schema.
    m_Column = SwingFactory.newComboBox("col", getFieldList());
    m_Component.add(m_Column);

    m_Component.add(SwingFactory.newLabel("fieldname-label"));
    m_FieldName = SwingFactory.newTextField("fieldname");
    m_Component.add(m_FieldName);

    m_SelectAll = SwingFactory.newButton("sel", new SelectAllAction());
    m_SelectAll.setMargin(new Insets(0, 0, 0, 0));
    m_Component.add(m_SelectAll);

    m_DeselectAll = SwingFactory.newButton("desel", new DeselectAllAction());
    m_DeselectAll.setMargin(new Insets(0, 0, 0, 0));
    m_Component.add(m_DeselectAll);

    InvertTableModel model = new InvertTableModel(pwiz);
    m_Fields = SwingFactory.newTable("fields-table");
    m_Fields.setModel(model);
    m_Component.add(SwingFactory.newScrollPane("fields", m_Fields));

    // Prime the components with existing props in node.
    ProcessorNode node = pwiz.getProcessorNode();
    if(node instanceof InvertDataNode) {
      InvertDataNode inode = (InvertDataNode)node;
      m_Column.setSelectedItem(inode.getInvertColumn());
      m_FieldName.setText(inode.getFieldName());
      // The table model is primed with the saved list of fields to keep.
      model.setKeep(inode.getFields());
    }

    stickLeft("col-label");
    stickTop("col");
    vCenter("col-label", "col");
    putRight("col", "col-label,fieldname-label", 5);
    stickRight("col");

    alignBelow("fieldname", "col", 3);
    stickLeft("fieldname-label");
    vCenter("fieldname-label", "fieldname");
    stickRight("desel");
    putLeft("sel", "desel");
    putLeft("fieldname", "sel");
    setHeight("sel", "fieldname");
    setHeight("desel", "fieldname");

    putBelow("sel", "col", 3);
    putBelow("desel", "col", 3);
    putBelow("fields", "fieldname", 3);
    stickLeft("fields");
    stickRight("fields");
    stickBottom("fields");

    I18N.ENSEMBLE_MAP.injectComponents("InvertDataPage.", m_Component);
  }

  public boolean isPageComplete() {
    return false;
  }

  public String getInvertColumn() {
    // Returns the selected item as a String; it is null when nothing is selected, for example when
    // the column list is empty.
    return (String)m_Column.getSelectedItem();
  }

  public String getFieldName() {
    return m_FieldName.getText();
  }

  public String[] getFields() {
    InvertTableModel model = (InvertTableModel)m_Fields.getModel();
    return model.getKeep();
  }

  public void doFinish() {
    ProcessorWizard pwiz = (ProcessorWizard)m_Wizard;
    // The new node must replace the wizard's node before the infer page's doFinish runs, because
    // that method reads the node back from the wizard to attach the schema; in the other order the
    // schema would go on the old node.
    pwiz.setProcessorNode(getNode());

    ((InferSchemaPage)m_Wizard.getPage(InferSchemaPage.NAME)).doFinish();
  }

  public InvertDataNode getNode() {
    // Builds a new node on each call; it carries no schema until InferSchemaPage.doFinish sets
    // one.
    return new InvertDataNode(getInvertColumn(), getFieldName(), getFields());
  }

  private String[] getFieldList() {
    // Lists one entry per column in column order, so columns id and name give {"id", "name"}.
    DataSchema s = ((ProcessorWizard)m_Wizard).getInputSchema();

    if(s != null) {
      String[] ss = new String[s.getColumnCount()];

      for(int i = 0; i < ss.length; i++)
        ss[i] = s.getColumnName(i);

      return ss;
    }

    return new String[0];
  }

  private JComboBox m_Column;
  private JTextField m_FieldName;
  private JTable m_Fields;
  private JButton m_SelectAll;
  private JButton m_DeselectAll;

  /**
   * Action for the sel button that has the table model mark every field as kept.
   */
  private class SelectAllAction extends EnsembleAction {
    public SelectAllAction() {
      super("InvertData.SelectAll");
    }

    public void actionPerformed(ActionEvent e) {
      InvertTableModel model = (InvertTableModel)m_Fields.getModel();
      model.selectAll();
    }
  }

  /**
   * Action for the desel button that has the table model clear every field's keep mark.
   */
  private class DeselectAllAction extends EnsembleAction {
    public DeselectAllAction() {
      super("InvertData.DeselectAll");
    }

    public void actionPerformed(ActionEvent e) {
      InvertTableModel model = (InvertTableModel)m_Fields.getModel();
      model.deselectAll();
    }
  }

  public final static String NAME = "InvertData";
}
