/*
 * Builds a form with one row for each parameter that ParameterUtil.getParams returns from the
 * given list, a name label on the left and an input field on the right, and reads the entered
 * values back by position. setParameters rebuilds m_Params and m_Fields together, so index i of
 * each refers to the same parameter; getValue, populateProperties and populateContext rely on that
 * and need setParameters to have run first.
 */
package com.alvator.ensemble.wizard;

import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One labelled field per user visible parameter: a text field holding the default, or an
 * editable combo for choice(...) and lookup(...) types.
 */
public class ParameterPanel extends JPanel {
   public ParameterPanel(ParameterUtil.DSLookup dsl) {
      super(new GridBagLayout());
      m_DSLookup = dsl;
   }

   /**
    * Can be called again: removeAll and the clear drop the earlier rows before the new ones are
    * laid out, and revalidate makes the panel lay out the new components.
    */
   public void setParameters(List<Parameter> params) {
      removeAll();
      m_Params = ParameterUtil.getParams(params);
      m_Fields.clear();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.anchor = GridBagConstraints.WEST;
      int row = 0;
      for (Parameter p : m_Params) {
         gbc.gridy = row++;
         gbc.gridx = 0;
         gbc.weightx = 0;
         gbc.fill = GridBagConstraints.NONE;
         add(new JLabel(p.getName()), gbc);
         gbc.gridx = 1;
         gbc.weightx = 1;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         JComponent field = newField(p);
         m_Fields.add(field);
         add(field, gbc);
      }
      revalidate();
   }

   /**
    * The type is trimmed, and a null type or default becomes empty. A "choice(" type takes its
    * values from the type string, and a "lookup(" type asks m_DSLookup for them. Any other type,
    * or a null choice list, gets a 20 column text field holding the default.
    */
   protected JComponent newField(Parameter p) {
      String type = p.getType() == null ? "" : p.getType().trim();
      String def = p.getDefaultValue() == null ? "" : p.getDefaultValue();
      Object[] choices = null;
      if (type.startsWith("choice("))
         choices = ParameterUtil.getChoices(type);
      else if (type.startsWith("lookup("))
         choices = ParameterUtil.lookupChoices(m_DSLookup, ParameterUtil.getLookup(type));
      if (choices != null)
         {
         JComboBox<Object> combo = new JComboBox<Object>(choices);
         // Being editable, the combo still accepts a value outside the choices;
         // ParameterUtil.getValue picks the first item from the default and the choices.
         combo.setEditable(true);
         combo.setSelectedItem(ParameterUtil.getValue(def, choices));
         return combo;
         }
      return new JTextField(def, 20);
   }

   public String getValue(int i) {
      JComponent c = m_Fields.get(i);
      if (c instanceof JComboBox)
         {
         Object o = ((JComboBox<?>) c).getSelectedItem();
         // A combo with nothing selected yields an empty string, never null.
         return o == null ? "" : o.toString();
         }
      return ((JTextField) c).getText();
   }

   public void populateProperties(Map<String, String> values) {
      // Writes one entry per parameter under its name, replacing any value the map already holds
      // for that name.
      for (int i = 0; i < m_Params.size(); i++)
         values.put(m_Params.get(i).getName(), getValue(i));
   }

   public void populateContext(DefaultPushContext cxt) {
      for (int i = 0; i < m_Params.size(); i++)
         cxt.setParameter(m_Params.get(i).getName(), getValue(i));
   }

   private ParameterUtil.DSLookup m_DSLookup;
   private List<Parameter> m_Params = new ArrayList<Parameter>();
   private List<JComponent> m_Fields = new ArrayList<JComponent>();
}
