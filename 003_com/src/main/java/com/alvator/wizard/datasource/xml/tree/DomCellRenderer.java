package com.alvator.wizard.datasource.xml.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import org.w3c.dom.Node;

/**
 * renders a dom node in the tree.
 */
public class DomCellRenderer
      extends JLabel
      implements TreeCellRenderer
{
   /**
    * constructor
    */
   public DomCellRenderer()
   {
      // A JLabel is not opaque by default, and the selection background would not be painted
      // without this.
      setOpaque(true);

      // Icons and colours are read once here. A later look-and-feel change is not seen unless
      // loadUI runs again.
      loadUI();
   }

   /**
    * set the icon to use on expanded nodes.
    * @param icon icon
    */
   public void setExpandedIcon(Icon icon)
   {
      m_Expanded = icon;
   }

   /**
    * set the icon to use on collapsed nodes.
    * @param icon icon
    */
   public void setCollapsedIcon(Icon icon)
   {
      m_Collapsed = icon;
   }

   /**
    * set the icon to use on leaf nodes.
    * @param icon icon
    */
   public void setLeafIcon(Icon icon)
   {
      m_Leaf = icon;
   }

   /**
    * load the ui look and feel settings.
    */
   protected void loadUI()
   {
      m_Expanded  = UIManager.getIcon("Tree.openIcon");
      m_Collapsed = UIManager.getIcon("Tree.closedIcon");
      m_Leaf      = UIManager.getIcon("Tree.leafIcon");

      m_BackgroundSelectionColor    = UIManager.getColor("Tree.selectionBackground");
      m_BackgroundNonSelectionColor = UIManager.getColor("Tree.textBackground");
      m_TextSelectionColor          = UIManager.getColor("Tree.selectionForeground");
      m_TextNonSelectionColor       = UIManager.getColor("Tree.textForeground");
   }

   /**
    * update the values as required for the renderer.
    */
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
         boolean expanded, boolean leaf, int row, boolean hasFocus)
   {
      // One label instance is reused for every cell, so each property must be set again on every
      // call.
      this.setFont(tree.getFont());

      setBackground(isSelected ? m_BackgroundSelectionColor
            : m_BackgroundNonSelectionColor);
      setForeground(isSelected ? m_TextSelectionColor
            : m_TextNonSelectionColor);

      setText(getName(value));

      // A non-null icon from getIcon overrides the defaults. Only null falls back to the leaf,
      // expanded or collapsed icon.
      Icon icon = getIcon(value);

      if (icon == null)
      {
         if (leaf)
         {
            icon = m_Leaf;
         }
         else if (expanded)
         {
            icon = m_Expanded;
         }
         else
         {
            icon = m_Collapsed;
         }
      }

      setIcon(icon);

      return this;
   }

   /**
    * get the name of the node to use in the renderer.
    * @param value node
    * @return node name
    */
   protected String getName(Object value)
   {
      // Tree values must be DOM nodes. Any other value throws ClassCastException.
      return ((Node) value).getNodeName();
   }

   /**
    * get the icon of the node to use in the renderer.
    * @param value node
    * @return node icon or null to use defaults
    */
   protected Icon getIcon(Object value)
   {
      return null;
   }

   private Icon m_Expanded;
   private Icon m_Collapsed;
   private Icon m_Leaf;

   private Color m_BackgroundSelectionColor;
   private Color m_BackgroundNonSelectionColor;
   private Color m_TextSelectionColor;
   private Color m_TextNonSelectionColor;
}
