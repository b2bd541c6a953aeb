package com.alvator.wizard.datasource.xml.tree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * pops up menu for nodes in the dom tree.
 */
public class DomTListener
      implements MouseListener
{
   /**
    * constructor
    * @param tree tree
    */
   public DomTListener(JTree tree)
   {
      m_Tree = tree;
      // The listener registers itself, so callers must not add it to the tree again.
      m_Tree.addMouseListener(this);
   }

   /**
    * mouse was pressed on ui element.
    */
   public void mousePressed(MouseEvent e)
   {
      // The popup trigger is checked on press, release and click because the platform decides
      // which of these events carries it.
      if (e.isPopupTrigger()) doPopup(e);
   }

   /**
    * mouse was released on ui element.
    */
   public void mouseReleased(MouseEvent e)
   {
      if (e.isPopupTrigger()) doPopup(e);
   }

   /**
    * mouse was clicked on ui element.
    */
   public void mouseClicked(MouseEvent e)
   {
      if (e.isPopupTrigger()) doPopup(e);
      else if (e.getClickCount() == 2)
         doDoubleClick(e);
   }

   public void mouseEntered(MouseEvent e) { }
   public void mouseExited(MouseEvent e) { }

   /**
    * handle the popup request.
    * @param ev source event
    */
   protected void doPopup(MouseEvent ev)
   {
      Point pt    = ev.getPoint();
      int selRow  = m_Tree.getRowForLocation(pt.x, pt.y);
      TreePath selPath = m_Tree.getPathForLocation(pt.x, pt.y);

      // A click outside every row is ignored and not consumed.
      if(selRow != -1)
      {
         // Assumes that the tree model's nodes are DOM nodes.
         Node n = (Node) selPath.getLastPathComponent();

         JPopupMenu popup = getPopupMenu(n);

         if (popup != null)
         {
            popup.show(m_Tree, pt.x, pt.y);
         }

         // The event is consumed even when no menu is returned.
         ev.consume();
      }
   }

   /**
    * handle a double click on the ui.
    * @param ev source event
    */
   protected void doDoubleClick(MouseEvent ev)
   {
      Point pt    = ev.getPoint();
      int selRow  = m_Tree.getRowForLocation(pt.x, pt.y);
      TreePath selPath = m_Tree.getPathForLocation(pt.x, pt.y);

      if(selRow != -1)
      {
         Node n = (Node) selPath.getLastPathComponent();

         doDoubleClick(n);

         ev.consume();
      }
   }

   protected JPopupMenu getPopupMenu(Node n)
   {
      // The tree's model must be a DomTreeModel, or the cast fails.
      return ((DomTreeModel) m_Tree.getModel()).getPopupMenu(n);
   }

   protected void doDoubleClick(Node n)
   {
      ((DomTreeModel) m_Tree.getModel()).doDoubleClick(n);
   }

   private JTree m_Tree;
}
