/*
 * Turns a selected node of the ext class tree into a fully qualified class name. It joins the node
 * names along the tree path with dots, skipping the root, and then removes the ".class" suffix.
 * Both overloads return "" for a node that is not a class file.
 */
package com.alvator.arch.ext;

import com.alvator.tree.TNode;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public class ExtUtil {

    /**
     * Extracts the classname from a selected TreePath.
     *
     * @param ev the selection event to get the classname from
     * @return the classname of the item
     */
    public static String getSelectedClass(TreeSelectionEvent ev) {
        JTree tree = (JTree) ev.getSource();
        TreePath selPath = tree.getSelectionPath();
        TNode selNode = (TNode) tree.getLastSelectedPathComponent();

        // Only a selection whose last node name ends in ".class" produces a name.
        if (selPath != null && selNode.getName().endsWith(".class")) {
            Object[] pathObj = selPath.getPath();
            StringBuffer pathStrBuff = new StringBuffer();
            if (pathObj.length > 1) {
                // Index 0 is the unnamed root, so joining starts at 1, and each name is followed
                // by '.'.
                for (int i = 1; i < pathObj.length; i++) {
                    TNode node = (TNode) pathObj[i];
                    pathStrBuff.append(node.getName());
                    pathStrBuff.append('.');
                }
            } else {
                TNode node = (TNode) pathObj[1];
                pathStrBuff.append(node.getName());
            }
            // For the path root, "com", "foo", "Bar.class", the buffer holds "com.foo.Bar.class.",
            // and cutting at ".class." gives "com.foo.Bar".
            return pathStrBuff.substring(0, pathStrBuff.lastIndexOf(".class."));
        } else {
            return "";
        }
    }

    /**
     * Extracts the classname from a selected node.
     *
     * @param selNode the selected node
     * @return the class of the node
     */
    public static String getSelectedClass(TNode selNode) {
        // A null node gives null, while the event overload gives "" when nothing is selected.
        if (selNode == null) {
            return null;
        }

        if (selNode.getName().endsWith(".class")) {
            Object[] pathObj = selNode.getTreePath().getPath();
            StringBuffer pathStrBuff = new StringBuffer();
            if (pathObj.length > 1) {
                for (int i = 1; i < pathObj.length; i++) {
                    TNode node = (TNode) pathObj[i];
                    pathStrBuff.append(node.getName());
                    pathStrBuff.append('.');
                }
            } else {
                TNode node = (TNode) pathObj[1];
                pathStrBuff.append(node.getName());
            }
            // Cutting at the last ".class" gives the same result as the event overload, for
            // example "com.foo.Bar".
            return pathStrBuff.substring(0, pathStrBuff.lastIndexOf(".class"));
        } else {
            return "";
        }
    }
}
