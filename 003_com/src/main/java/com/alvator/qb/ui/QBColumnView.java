/*
 * Shows one table column as a checkbox with the column name, a tooltip from its comments attribute
 * and a key icon for primary-key columns. Checkbox changes are re-sent to this view's own listener
 * list with this view as the source. The parent table view is registered first, so it learns which
 * column was toggled.
 */
package com.alvator.qb.ui;

import com.alvator.data2.attributes.Comments;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NBypass;
import com.alvator.i18n.I18NUtil;
import com.alvator.qb.model.QBColumn;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class QBColumnView extends JPanel implements ItemListener {
  public QBColumnView(QBTableView parent, QBColumn col) {
    setLayout(new BorderLayout());
    this.m_CheckBox = I18NBypass.newCheckBox(col.getName());
    this.m_TableView = parent;
    this.m_Column = col;
    // The initial state is set before this view listens to the checkbox, so setting it sends no
    // event to the listeners.
    setSelected(this.m_Column.isSelected());
    addItemListener(this.m_TableView);
    Comments comments = col.getAttributes().getAttribute(Comments.class);
    if (comments != null)
      setToolTipText(comments.getComments());
    if (col.isPrimaryKey())
      add(new JLabel(PRIMARY_KEY_ICON), "East");
    add(this.m_CheckBox, "West");
    this.m_CheckBox.addItemListener(this);
  }

  /**
   * Also registers on the checkbox, since mouse events over the checkbox go to it rather than to
   * this panel.
   */
  public synchronized void addMouseListener(MouseListener ml) {
    super.addMouseListener(ml);
    this.m_CheckBox.addMouseListener(ml);
  }

  public QBTableView getTableView() {
    return this.m_TableView;
  }

  public QBColumn getColumn() {
    return this.m_Column;
  }

  public void itemStateChanged(ItemEvent e) {
    // Re-sourcing lets listeners reach getColumn and getTableView through the view instead of
    // seeing the inner checkbox.
    e.setSource(this);
    for (ItemListener item : this.m_Listeners)
      item.itemStateChanged(e);
  }

  public void addItemListener(ItemListener l) {
    this.m_Listeners.add(l);
  }

  public void removeItemListener(ItemListener l) {
    this.m_Listeners.remove(l);
  }

  public boolean isSelected() {
    return this.m_CheckBox.isSelected();
  }

  public void setSelected(boolean b) {
    this.m_CheckBox.setSelected(b);
  }

  private JCheckBox m_CheckBox;
  private QBTableView m_TableView;
  private QBColumn m_Column;
  private List<ItemListener> m_Listeners = new ArrayList<ItemListener>();
  private static final Icon PRIMARY_KEY_ICON = I18NUtil.getIcon(I18N.ENSEMBLE, "Key");
}
