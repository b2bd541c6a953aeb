package com.alvator.wizard.datasource.xml;

import org.w3c.dom.Node;

/**
 * utility to generate paths.
 */
public class XPathGenerator
{
   /**
    * get the xpath from the root to the target.
    * @param root root node
    * @param target target node
    * @return path
    */
   public static String getXPath(Node root, Node target)
   {
      // A target equal to root gives ".".
      if (root == target) return ".";

      // Descendants are searched first, depth-first in document order. Ancestors are tried only if
      // that search fails. A target that is neither, such as a sibling, gives null.
      String child = getChildXPath(root, target);
      if (child != null) return child;

      return getParentXPath(root, target);
   }

   private static String getChildXPath(Node root, Node target)
   {
      for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child == target) return name(target);

         String ret = getChildXPath(child, target);

         if (ret != null)
         {
            // For example, a target c under child b of root gives "b/c".
            return name(child) + "/" + ret;
         }
      }

      return null;
   }

   private static String getParentXPath(Node root, Node target)
   {
      Node parent = root.getParentNode();

      if (parent == null) return null;
      if (parent == target) return "..";

      String ret = getParentXPath(parent, target);

      if (ret == null) return null;

      // For example, a target that is the root's grandparent gives "../..".
      return "../" + ret;
   }

   /**
    * get a possibly qualified name of a node.
    * @param n node.
    * @return node name
    */
   private static String name(Node n)
   {
      String name = n.getLocalName();
      String prefix = n.getPrefix();

      // Nodes built without namespace support have no local name, so the plain node name is used.
      if (name == null) return n.getNodeName();
      if (prefix == null) return name;

      return prefix + ":" + name;
   }
}
