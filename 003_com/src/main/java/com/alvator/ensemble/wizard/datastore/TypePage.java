/*
 * Shows one text field per key for a single data store type; the page takes the type id as its
 * name and has no next page. The fields are built in setWizard rather than in the constructor,
 * because the node they read comes from the wizard: a ProcessorWizard's processor node, else a
 * GOPropertyWizard's node. performFinish writes them back to that same node.
 */
package com.alvator.ensemble.wizard.datastore;

import com.alvator.canvas.graph.ObjectEx;
import com.alvator.ensemble.wizard.GOPropertyWizard;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardPage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The settings page of one data store type, named by the type's id. On finish the values go to
 * the user properties of the wizard's node: the processor node of a processor wizard, else the
 * store node itself.
 */
public class TypePage extends WizardPage {
   public TypePage(String type, String[] keys) {
      super(type, null);
      m_Keys = keys;
      m_Fields = new JTextField[keys.length];
   }

   /**
    * Each call empties the page and rebuilds every field, so a later call replaces them. When no
    * node is found, the fields start empty.
    */
   public void setWizard(IWizard wizard) {
      super.setWizard(wizard);
      ObjectEx node = getNode();
      m_Component.removeAll();
      m_Component.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.anchor = GridBagConstraints.WEST;
      for (int i = 0; i < m_Keys.length; i++)
         {
         String value = node == null ? null : node.getUserProperty(m_Keys[i]);
         m_Fields[i] = new JTextField(value == null ? "" : value, 30);
         gbc.gridy = i;
         gbc.gridx = 0;
         gbc.weightx = 0;
         gbc.fill = GridBagConstraints.NONE;
         // Labels are the keys with underscores as spaces, so JDBC_TableName shows as "JDBC
         // TableName".
         m_Component.add(new JLabel(m_Keys[i].replace('_', ' ')), gbc);
         gbc.gridx = 1;
         gbc.weightx = 1;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         m_Component.add(m_Fields[i], gbc);
         }
   }

   protected ObjectEx getNode() {
      // The processor check comes first, so it wins over the GOPropertyWizard check.
      if (m_Wizard instanceof ProcessorWizard)
         return ((ProcessorWizard) m_Wizard).getProcessorNode();
      if (m_Wizard instanceof GOPropertyWizard)
         return ((GOPropertyWizard<?>) m_Wizard).getGO();
      return null;
   }

   public void performFinish() {
      ObjectEx node = getNode();
      // Without a node nothing is written. Otherwise every key is set to its field's text, so an
      // empty field stores the empty text.
      if (node == null) return;
      for (int i = 0; i < m_Keys.length; i++)
         node.setUserProperty(m_Keys[i], m_Fields[i].getText());
   }

   private String[] m_Keys;
   private JTextField[] m_Fields;
}
