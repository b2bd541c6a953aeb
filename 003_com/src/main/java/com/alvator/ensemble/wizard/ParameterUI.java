package com.alvator.ensemble.wizard;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.Wizard;
import com.alvator.ui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;

/**
 * A one page wizard asking the values of the user visible parameters. After a finish, the
 * values are read with populateProperties or used through substitute.
 */
public class ParameterUI extends Wizard {
   public ParameterUI(List<Parameter> params, ParameterUtil.DSLookup dsl) {
      super(I18N.ENSEMBLE.getString("ParameterUI.Title"));
      m_Panel = new ParameterPanel(dsl);
      m_Panel.setParameters(params);
      WizardPage page = new WizardPage(PAGE, null);
      page.setTitle(I18N.ENSEMBLE.getString("ParameterUI.Title"));
      ((javax.swing.JPanel) page.getComponent()).setLayout(new BorderLayout());
      ((javax.swing.JPanel) page.getComponent()).add(new JScrollPane(m_Panel), BorderLayout.CENTER);
      m_Pages.add(page);
      page.setWizard(this);
   }

   public void populateProperties(Map<String, String> values) {
      m_Panel.populateProperties(values);
   }

   /**
    * Replaces the ${...} parameter tokens of s by the entered values.
    */
   public String substitute(String s) {
      Map<String, String> values = new HashMap<String, String>();
      populateProperties(values);
      return ArgumentMap.substitute(s, new ArgumentMap.MapWrapper(values));
   }

   private static final String PAGE = "ParameterUI.Page";
   private ParameterPanel m_Panel;
}
