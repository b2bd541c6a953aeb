/*
 * Wizard page that lets the user pick a data store type for records that the duplicate-removal
 * step discards, and choose which input columns that store drops. setWizard builds the combo from
 * the registered store names. It then restores the earlier choice and discard set from the
 * wizard's processor node. getNextPage routes to the wizard page registered under the selected id,
 * so the store type id doubles as a page name. performFinish writes the choice back as user
 * properties on the node and then chains to that next page's own finish.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.composite.DataStoreRegistry;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.GOUtil;
import com.alvator.ensemble.wizard.datastore.TypePage;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ensemble.wizard.result.ResultSchemaPanel;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;

import java.util.Set;

public class DataStoreTypePage extends RelativeLayoutWizardPage
{
  public DataStoreTypePage()
  {
      super(NAME, "<dynamic>");
      I18N.ENSEMBLE_MAP.injectObject(null, this, "RemDupDataStoreTypePage");
  }

  public void setWizard(IWizard wizard)
  {
      super.setWizard(wizard);
      ProcessorWizard pwiz = (ProcessorWizard) m_Wizard;
      Node go = pwiz.getProcessorNode();
      String[] ids = DataStoreRegistry.getNames();
      String[] keys = new String[ids.length];
      // Each label key replaces spaces with underscores, so a store named "My Store" gets the key
      // DataStore.Type.My_Store.
      for (int i = 0; i < ids.length; i++)
          keys[i] = "DataStore.Type." + ids[i].replace(' ', '_');
      I18NName[] model = I18NComboBox.buildModel(ids, I18N.ENSEMBLE, keys);
      m_OutputTypes = new I18NComboBox(model);
      m_OutputTypes.setName("list");
      // An existing node restores its saved DataStore_Type, while a wizard with no node starts on
      // "None".
      if (go != null) {
          String uid = go.getUserProperty("DataStore_Type");
          m_OutputTypes.setSelectedId(uid);
      }
      else
          m_OutputTypes.setSelectedId("None");
      m_OutputTypes.addItemListener(new FieldWatcher(m_Wizard));
      m_SchemaPanel = new ResultSchemaPanel();
      DataSchema schema = pwiz.getInputSchema();
      // The discard set is only restored when both an input schema and a node exist; otherwise the
      // panel is left without a schema.
      if ((schema != null) && (go != null)) {
          Set<String> discardSet = GOUtil.getDiscardSet(go, "DataStore_Discard");
          m_SchemaPanel.setSchema(schema, discardSet);
      }
      m_Component.add(SwingFactory.newLabel("list-label"));
      m_Component.add(m_OutputTypes);
      m_Component.add(m_SchemaPanel);
      // The label hugs the left edge and the combo fills the rest of the top row, 10 pixels to its
      // right. The schema panel takes everything below it, 5 pixels down.
      stickLeft("list-label");
      vCenter("list-label", "list");
      stickTop("list");
      putRight("list", "list-label", 10);
      stickRight("list");
      putBelow("schema", "list", 5);
      stickLeft("schema");
      stickRight("schema");
      stickBottom("schema");
      I18N.ENSEMBLE_MAP.injectComponents("RemDupDataStoreTypePage.", m_Component);
  }

  public void performFinish()
  {
      ProcessorWizard wizard = (ProcessorWizard) m_Wizard;
      Node pnode = wizard.getProcessorNode();
      // The properties land on whichever node the wizard holds at this moment, so a caller that
      // replaces the node must do so before calling this.
      pnode.setUserProperty("DataStore_Type", m_OutputTypes.getSelectedId());

      // Get/Set column discards.
      GOUtil.setDiscardSet(pnode, "DataStore_Discard", m_SchemaPanel.getDiscardSet());
      // When no page is registered under the selected id, only this page's settings are saved.
      TypePage page = (TypePage) getNextPage();
      if (page != null)
          page.performFinish();
  }

  public boolean canFlipToNextPage()
  {
      return isPageComplete() && (getNextPage() != null);
  }

  public IWizardPage getNextPage()
  {
      return m_Wizard.getPage(m_OutputTypes.getSelectedId());
  }

  public boolean isPageComplete()
  {return true;}

  private I18NComboBox m_OutputTypes;
  private ResultSchemaPanel m_SchemaPanel;
  public static final String NAME = "DataStoreType";
}
