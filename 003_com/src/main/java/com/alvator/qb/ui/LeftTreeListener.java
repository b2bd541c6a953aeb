/*
 * Handles mouse input on the query builder's table tree. Each press or release first selects the
 * node under the pointer. A popup trigger then opens a menu whose actions depend on the node kind,
 * and a double press on a table node adds that table to the model's selection.
 */
package com.alvator.qb.ui;

import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBTable;
import com.alvator.qb.ui.action.AddLinkDialog;
import com.alvator.qb.ui.action.DeleteLink;
import com.alvator.qb.ui.action.HideTable;
import com.alvator.qb.ui.action.ShowTable;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class LeftTreeListener extends MouseAdapter {
  private QBFrame m_Frame;
  private JTree m_Tree;

  public LeftTreeListener(QBFrame frame, JTree tree) {
    this.m_Frame = frame;
    this.m_Tree = tree;
    this.m_Tree.addMouseListener(this);
  }

  /**
   * Both press and release test for the popup trigger because platforms differ on which event
   * carries it. A click on empty space yields a null path, which clears the selection.
   */
  public void mousePressed(MouseEvent ev) {
    TreePath path = this.m_Tree.getPathForLocation(ev.getX(), ev.getY());
    this.m_Tree.setSelectionPath(path);
    if (ev.isPopupTrigger()) {
      doPopup(ev);
    } else if (ev.getClickCount() == 2) {
      doDoubleClick(ev);
    }
  }

  public void mouseReleased(MouseEvent ev) {
    TreePath path = this.m_Tree.getPathForLocation(ev.getX(), ev.getY());
    this.m_Tree.setSelectionPath(path);
    if (ev.isPopupTrigger()) {
      doPopup(ev);
    }
  }

  protected void doPopup(MouseEvent ev) {
    LeftTreeView model = (LeftTreeView)this.m_Tree.getModel();
    TreePath path = this.m_Tree.getPathForLocation(ev.getX(), ev.getY());
    if (path != null) {
      DefaultMutableTreeNode o = (DefaultMutableTreeNode)path.getLastPathComponent();
      // The Tables folder gets no menu at all.
      if (o == model.getTablesNode())
        return;
      JPopupMenu pm = new JPopupMenu();
      // The Relationships folder offers adding a link, table nodes offer show and hide, and link
      // nodes offer deletion.
      if (o == model.getRelationshipsNode()) {
        pm.add(new JMenuItem(new AddLinkDialog(this.m_Frame)));
      } else if (o.getUserObject() instanceof QBTableTreeNode) {
        QBTableTreeNode node = (QBTableTreeNode)o.getUserObject();
        QBTable table = node.getTable();
        pm.add(new JMenuItem(new ShowTable(table)));
        pm.add(new JMenuItem(new HideTable(table)));
      } else if (o.getUserObject() instanceof QBLinkTreeNode) {
        QBLink link = ((QBLinkTreeNode)o.getUserObject()).getLink();
        pm.add(new JMenuItem(new DeleteLink(this.m_Frame, link)));
      }
      pm.show(ev.getComponent(), ev.getX(), ev.getY());
    }
  }

  public void doDoubleClick(MouseEvent ev) {
    TreePath path = this.m_Tree.getPathForLocation(ev.getX(), ev.getY());
    if (path != null) {
      DefaultMutableTreeNode o = (DefaultMutableTreeNode)path.getLastPathComponent();
      Object user = o.getUserObject();
      if (user instanceof QBTableTreeNode) {
        QBTable table = ((QBTableTreeNode)user).getTable();
        // Double-clicking a table that is already selected only beeps, so a table is never
        // selected twice.
        if (table.isSelected()) {
          Toolkit.getDefaultToolkit().beep();
        } else {
          table.getModel().selectTable(table);
        }
      }
    }
  }
}
