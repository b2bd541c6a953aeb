/*
 * Describes the remove-duplicates processor to the wizard. Its name, path and description come
 * from the localized resource bundle, and `getType` returns a fixed key. `getDefaultNode` returns
 * a new `DuplicateNode`. `getWizardPages` offers two fixed pages followed by the pages from the
 * data-store registry.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.datastore.DataStorePageRegistry;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.ui.wizard.PageHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RemoveDuplicatesUI implements IProcessorUI {
  public String getName() {
    return I18N.ENSEMBLE.getString("RemoveDuplicatesUI.NAME");
  }

  public String getPath() {
    return I18N.ENSEMBLE.getString("RemoveDuplicatesUI.PATH");
  }

  public String toString() {
    return getName();
  }

  public String getDescription() {
    return I18N.ENSEMBLE.getString("RemoveDuplicatesUI.DESCRIPTION");
  }

  public String getType() {
    return "RemoveDuplicates";
  }

  /**
   * The two fixed pages are fields created once per UI object, so every call returns the same
   * instances. Registry pages come after them in registry order. A page whose loading throws is
   * logged and left out, so the remaining pages still appear.
   */
  public List<IWizardPage> getWizardPages() {
    List<IWizardPage> pages = new ArrayList<IWizardPage>();
    pages.add(m_Page);
    pages.add(m_DSPage);

    for(PageHolder ph : DataStorePageRegistry.getPageHolders()) {
      try {
        pages.add(ph.getPage());
      }
      catch(Exception ex) {
        m_Log.error("Can't load page "+ph.getPageClassName());
      }
    }
    return pages;
  }

  public ProcessorNode getDefaultNode() {
    return new DuplicateNode();
  }

  private RemoveDuplicatesPage m_Page = new RemoveDuplicatesPage();
  private DataStoreTypePage m_DSPage = new DataStoreTypePage();
  private static final Logger m_Log = Logger.getLogger(RemoveDuplicatesUI.class);
}
