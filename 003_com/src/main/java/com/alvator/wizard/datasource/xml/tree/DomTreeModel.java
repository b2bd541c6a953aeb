package com.alvator.wizard.datasource.xml.tree;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * tree model for xml documents (based on the dom)
 */
public class DomTreeModel
      implements TreeModel
{
   /**
    * constructor
    */
   public DomTreeModel()
   {
   }

   /**
    * constructor
    * @param root root node
    */
   public DomTreeModel(Node root)
   {
      setRoot(root);
   }

   /**
    * set the root node of the tree.
    * @param root root node
    */
   public void setRoot(Node root)
   {
      // Listeners are not notified of a root change. Call fireStructureChangedEvent afterwards.
      m_RootNode = root;
   }

   /**
    * add a listener to the model.
    * @param tml listener
    */
   public synchronized void addTreeModelListener(TreeModelListener tml)
   {
      // add and remove are synchronized. The fire methods iterate without that lock.
      m_Listeners.addElement(tml);
   }

   /**
    * get the indexed child of the parent node.
    * @param parent parent node
    * @param idx child index
    * @return child node or null
    */
   public Object getChild(Object parent, int idx)
   {
      // idx outside 0..count-1 throws ArrayIndexOutOfBoundsException rather than returning null.
      return getChildNodes(parent)[idx];
   }

   /**
    * get the number of children on the parent.
    * @param parent parent
    * @return number of children
    */
   public int getChildCount(Object parent)
   {
      return getChildNodes(parent).length;
   }

   /**
    * get the children of the parent node.
    * @param parent parent node
    * @return array of children (never null)
    */
   protected Node[] getChildNodes(Object parent)
   {
      // A fresh array is built on every call. It includes every child node type, so text and
      // comments appear in the tree too, including whitespace text not removed with
      // NodeUtil.removeWhitespaceText.
      NodeList list = ((Node) parent).getChildNodes();

      Node[] nodes = new Node[list.getLength()];

      for (int i = 0; i < nodes.length; i++)
         nodes[i] = list.item(i);

      return nodes;
   }

   /**
    * get the index of the indicated child for the parent.
    * @param parent parent node
    * @param child child node
    * @return child index, or -1 for no such child
    */
   public int getIndexOfChild(Object parent, Object child)
   {
      Node[] children = getChildNodes(parent);

      for (int i = 0; i < children.length; i++)
      {
         // Matched by identity, not equals.
         if (children[i] == child) return i;
      }

      return -1;
   }

   /**
    * get the root node for the model.
    * @return root node
    */
   public Object getRoot()
   {
      return m_RootNode;
   }

   /**
    * check to see if the node is a leaf node.
    * @param node node
    * @return yes if so
    */
   public boolean isLeaf(Object node)
   {
      // Any node with no children is a leaf, including an empty element.
      return getChildCount(node) == 0;
   }

   /**
    * remove the listener from the model.
    * @param tml listener to remove
    */
   public synchronized void removeTreeModelListener(TreeModelListener tml)
   {
      m_Listeners.removeElement(tml);
   }

   /**
    * update a node in the tree, does nothing at the moment.
    */
   public void valueForPathChanged(TreePath path, Object newValue)
   {
   }

   /**
    * handle a double-click on the ui.
    * @param n node to process
    */
   public void doDoubleClick(Node n)
   {
   }

   /**
    * get the popup menu for the specified node.
    * @param n node
    * @return popup menu or null
    */
   public JPopupMenu getPopupMenu(Node n)
   {
      return null;
   }

   /**
    * get the path of the specified node.
    * @param n node
    * @return path to node
    */
   public TreePath getTreePath(Node n)
   {
      Vector<Node> v = new Vector<Node>();

      // The path runs to the topmost parentless ancestor, not to m_RootNode. It matches the tree's
      // rows only if the root is the top of that chain.
      for (Node nn = n; nn != null; nn = nn.getParentNode())
         v.insertElementAt(nn, 0);

      // The path is ordered root first and ends at n.
      Object[] path = new Object[v.size()];
      v.copyInto(path);

      return new TreePath(path);
   }

   /**
    * notify listeners of an insertion.
    * @param tp parent path
    * @param cidx indices of insertions
    * @param children children
    */
   public void fireInsertedEvent(TreePath tp, int[] cidx, Object[] children)
   {
      // cidx and children are parallel arrays, one entry per affected child.
      TreeModelEvent ev = new TreeModelEvent(this, tp, cidx, children);

      fireInsertedEvent(ev);
   }

   /**
    * notify listeners of a removal.
    * @param tp parent path
    * @param cidx indices of removals
    * @param children children
    */
   public void fireRemovedEvent(TreePath tp, int[] cidx, Object[] children)
   {
      TreeModelEvent ev = new TreeModelEvent(this, tp, cidx, children);

      fireRemovedEvent(ev);
   }

   /**
    * notify listeners of a change to the tree.
    * @param tp parent path
    * @param cidx indices of changes
    * @param children children
    */
   public void fireChangedEvent(TreePath tp, int[] cidx, Object[] children)
   {
      TreeModelEvent ev = new TreeModelEvent(this, tp, cidx, children);

      fireChangedEvent(ev);
   }

   /**
    * notify listeners of an insertion.
    * @param tp parent path
    */
   public void fireInsertedEvent(TreePath tp)
   {
      // This form carries only the parent path, with no child indices.
      TreeModelEvent ev = new TreeModelEvent(this, tp);

      fireInsertedEvent(ev);
   }

   /**
    * notify listeners of a removal.
    * @param tp parent path
    */
   public void fireRemovedEvent(TreePath tp)
   {
      TreeModelEvent ev = new TreeModelEvent(this, tp);

      fireRemovedEvent(ev);
   }

   /**
    * notify listeners of a change to the tree
    * @param tp parent path
    */
   public void fireChangedEvent(TreePath tp)
   {
      TreeModelEvent ev = new TreeModelEvent(this, tp);

      fireChangedEvent(ev);
   }

   /**
    * notify listeners of a change to the tree structure
    * @param tp parent path
    */
   public void fireStructureChangedEvent(TreePath tp)
   {
      TreeModelEvent ev = new TreeModelEvent(this, tp);

      fireStructureChangedEvent(ev);
   }

   private void fireInsertedEvent(TreeModelEvent event)
   {
      // Listeners are called in the order they were added.
      Enumeration<TreeModelListener> e = m_Listeners.elements();

      while (e.hasMoreElements())
      {
         TreeModelListener tml = e.nextElement();

         tml.treeNodesInserted(event);
      }
   }

   private void fireRemovedEvent(TreeModelEvent event)
   {
      Enumeration<TreeModelListener> e = m_Listeners.elements();

      while (e.hasMoreElements())
      {
         TreeModelListener tml = e.nextElement();

         tml.treeNodesRemoved(event);
      }
   }

   private void fireChangedEvent(TreeModelEvent event)
   {
      Enumeration<TreeModelListener> e = m_Listeners.elements();

      while (e.hasMoreElements())
      {
         TreeModelListener tml = e.nextElement();

         tml.treeNodesChanged(event);
      }
   }

   private void fireStructureChangedEvent(TreeModelEvent event)
   {
      Enumeration<TreeModelListener> e = m_Listeners.elements();

      while (e.hasMoreElements())
      {
         TreeModelListener tml = e.nextElement();

         tml.treeStructureChanged(event);
      }
   }

   protected Node m_RootNode;
   protected Vector<TreeModelListener> m_Listeners = new Vector<TreeModelListener>();
}
