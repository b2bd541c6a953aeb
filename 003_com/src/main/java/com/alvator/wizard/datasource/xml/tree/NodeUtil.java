package com.alvator.wizard.datasource.xml.tree;

import com.alvator.util.StringUtil;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities to manipulate the logical tree.
 */
public final class NodeUtil
{
   /**
    * recurse down from the starting node and remove any text nodes
    * that are whitespace from the tree.
    * @param n discard these whitespace bits
    */
   public static void removeWhitespaceText(Node n)
   {
      NodeList list = n.getChildNodes();
      int sz = list.getLength();

      if (sz > 0)
      {
         // Whitespace nodes are collected and removed after the scan. Removing them inside the
         // loop would shift the live NodeList and skip nodes.
         Vector<Node> dead = new Vector<Node>();

         for (int i = 0; i < sz; i++)
         {
            Node item = list.item(i);

            // Only TEXT_NODE is checked. CDATA sections are kept, and every other child is
            // searched recursively.
            if (item.getNodeType() == Node.TEXT_NODE)
            {
               String txt = item.getNodeValue();

               // trim counts every character up to U+0020 as whitespace. An empty text node is
               // also removed.
               if (txt.trim().length() == 0)
               {
                  dead.addElement(item);
               }
            }
            else
            {
               removeWhitespaceText(item);
            }
         }

         sz = dead.size();

         for (int i = 0; i < sz; i++)
         {
            n.removeChild(dead.elementAt(i));
         }
      }
   }

   /**
    * get the named attribute from the node.
    * @param n node
    * @param attr attribute name
    * @return attribute value
    */
   public static String getAttribute(Node n, String attr)
   {
      NamedNodeMap attrMap = n.getAttributes();

      // Non-element nodes have no attribute map and give null.
      if (attrMap != null)
      {
         Node nameAttr = attrMap.getNamedItem(attr);

         if (nameAttr != null)
         {
            return nameAttr.getNodeValue();
         }
      }

      // Returns null when the node has no attributes or lacks the named one.
      return null;
   }

   /**
    * get the path from the root node to this one.
    * @param n terminating node
    * @return array from root to n
    */
   public static Node[] getPath(Node n)
   {
      Vector<Node> v = new Vector<Node>();

      // Each ancestor is inserted at the front, so the array runs from the topmost ancestor down
      // to n.
      for (Node nn = n; nn != null; nn = nn.getParentNode())
         v.insertElementAt(nn, 0);

      Node[] ret = new Node[v.size()];
      v.copyInto(ret);

      return ret;
   }

   /**
    * filter the children of the parent by node name.
    * accepts | (or) for multiple filters.
    * @param parent parent node
    * @param type matching type
    * @return nodes that match or empty array, never null
    */
   public static Node[] filter(Node parent, String type)
   {
      // For example, "a|b" yields {"a", "b"}. Only direct children are examined, in document
      // order.
      String[] types = StringUtil.arrayOfSubstrings(type, '|');

      NodeList list = parent.getChildNodes();
      int sz = list.getLength();

      Vector<Node> v = new Vector<Node>();

      for (int i = 0; i < sz; i++)
      {
         Node n = list.item(i);

         for (int j = 0; j < types.length; j++)
         {
            // A repeated type, as in "a|a", adds the same node once per match.
            if (n.getNodeName().equals(types[j]))
            {
               v.addElement(n);
            }
         }
      }

      Node[] ret = new Node[v.size()];
      v.copyInto(ret);

      return ret;
   }

   /**
    * filter the children given a set of filters.
    * @param parent parent
    * @param types array of filters from first to last
    * @param idx index of the filter to apply at this level
    * @return array of results
    */
   public static Node[] filter(Node parent, String[] types, int idx)
   {
      NodeList list = parent.getChildNodes();
      int sz = list.getLength();

      Vector<Node> v = new Vector<Node>();

      for (int i = 0; i < sz; i++)
      {
         Node n = list.item(i);

         // idx must be below types.length. For example, {"a","b"} with idx 0 returns every b child
         // of each a child of parent.
         if (n.getNodeName().equals(types[idx]))
         {
            if (idx < types.length - 1)
            {
               Node[] children = filter(n, types, idx + 1);

               for (int j = 0; j < children.length; j++)
                  v.addElement(children[j]);
            }
            else
            {
               v.addElement(n);
            }
         }
      }

      Node[] ret = new Node[v.size()];
      v.copyInto(ret);

      return ret;
   }
}
