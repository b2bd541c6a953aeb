/*
 * Lays out one row per key, a label on the left and a field on the right, filled from the node's
 * current user property, and on performFinish writes each key's field back to the node. Each field
 * sits in m_Fields at the index of its key in m_Keys, and getValue relies on that to find a key's
 * field.
 */
package com.alvator.ensemble.wizard;

import com.alvator.canvas.graph.ObjectEx;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.MissingResourceException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Edits user properties of a node by key: a combo where the values are fixed, a text area for
 * scripts, a text field otherwise. The node is written only on performFinish.
 */
public class UserPropertyPage extends WizardPage {
   /**
    * choices[i] lists the values of keys[i], or is null for free text.
    */
   public UserPropertyPage(String name, String next, ObjectEx node, String[] keys, String[][] choices) {
      super(name, next);
      m_Node = node;
      m_Keys = keys;
      m_Fields = new JComponent[keys.length];
      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      // The first matching case picks the field. A non-null choice list gives a combo, and a key
      // ending in JavaScript gives an 8 by 40 text area that also takes the spare height. Any
      // other key gives a 30 column text field. A null value shows as empty text.
      for (int i = 0; i < keys.length; i++)
         {
         String value = node.getUserProperty(keys[i]);
         gbc.gridy = i;
         gbc.gridx = 0;
         gbc.weightx = 0;
         gbc.weighty = 0;
         gbc.fill = GridBagConstraints.NONE;
         p.add(new JLabel(label(keys[i])), gbc);
         gbc.gridx = 1;
         gbc.weightx = 1;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         JComponent field;
         if (choices != null && choices[i] != null)
            {
            JComboBox<String> combo = new JComboBox<String>(choices[i]);
            // A null property leaves the combo on its first choice, and finishing then writes that
            // choice to the node.
            if (value != null)
               combo.setSelectedItem(value);
            field = combo;
            }
         else if (keys[i].endsWith("JavaScript"))
            {
            field = new JTextArea(value == null ? "" : value, 8, 40);
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            }
         else
            field = new JTextField(value == null ? "" : value, 30);
         m_Fields[i] = field;
         // Only the text area is wrapped in a scroll pane; m_Fields still holds the area itself,
         // so getValue can read its text.
         p.add(field instanceof JTextArea ? new JScrollPane(field) : field, gbc);
         }
      m_Component.setLayout(new BorderLayout());
      // At NORTH the grid keeps its preferred height at the top of the page instead of being
      // stretched.
      m_Component.add(p, BorderLayout.NORTH);
   }

   /**
    * A key with no "UserProperty." entry falls back to the key with underscores as spaces, so
    * Cache_Expiry shows as "Cache Expiry".
    */
   private static String label(String key) {
      try
         {
         return I18N.ENSEMBLE.getString("UserProperty." + key);
         }
      catch (MissingResourceException ex)
         {
         return key.replace('_', ' ');
         }
   }

   /**
    * The first key equal to the given one is used. An unknown key gives null, and so does a combo
    * with no selection; text fields give their text, which may be empty.
    */
   public String getValue(String key) {
      for (int i = 0; i < m_Keys.length; i++)
         if (m_Keys[i].equals(key))
            {
            JComponent c = m_Fields[i];
            if (c instanceof JComboBox)
               {
               Object o = ((JComboBox<?>) c).getSelectedItem();
               return o == null ? null : o.toString();
               }
            return ((JTextComponent) c).getText();
            }
      return null;
   }

   /**
    * Every key is written, so a null from getValue is passed to setUserProperty as well.
    */
   public void performFinish() {
      for (String key : m_Keys)
         m_Node.setUserProperty(key, getValue(key));
   }

   protected ObjectEx m_Node;
   protected String[] m_Keys;
   protected JComponent[] m_Fields;
}
