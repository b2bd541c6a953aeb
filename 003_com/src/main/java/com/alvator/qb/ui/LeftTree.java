/*
 * Wraps a JTree over a LeftTreeView of the QBModel, hides the root and installs a mouse listener
 * that handles popups and double-clicks through the frame. Switching models rebuilds the tree
 * model and then expands every node.
 */
package com.alvator.qb.ui;

import com.alvator.qb.model.QBModel;
import com.alvator.ui.TCellRenderer;
import com.alvator.ui.tree.TreeUtil;

import javax.swing.JComponent;
import javax.swing.JTree;

public class LeftTree {
  private QBModel m_Model;
  private JTree m_Tree;

  public LeftTree(QBFrame frame, QBModel model) {
    this.m_Tree = new JTree(new LeftTreeView(model));
    this.m_Model = model;
    this.m_Tree.setRootVisible(false);
    this.m_Tree.setCellRenderer(new TCellRenderer());
    // The listener registers itself on the tree, so no reference to it is kept here.
    new LeftTreeListener(frame, this.m_Tree);
  }

  public void setModel(QBModel model) {
    this.m_Model = model;
    ((LeftTreeView)this.m_Tree.getModel()).setModel(model);
    TreeUtil.expandAll(this.m_Tree);
  }

  /**
   * m_Model holds the model last set, so refresh reloads that model.
   */
  public void refresh() {
    setModel(this.m_Model);
  }

  public JComponent getComponent() {
    return this.m_Tree;
  }

  /**
   * This only stores the flag in the tree model. The tree shows the change after its next rebuild,
   * such as refresh.
   */
  public void showViews(boolean b) {
    ((LeftTreeView)this.m_Tree.getModel()).showViews(b);
  }
}
