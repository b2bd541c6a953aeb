/*
 * Describes the debug processor to the processor wizard: localized name, path and description, the
 * Debug type, a default empty DebugNode and a single DebugPage.
 */
package com.alvator.data2.datasource.processor.debug;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

public class DebugUI implements IProcessorUI {
  public String getName() {
    return I18N.ENSEMBLE.getString("DebugUI.NAME");
  }

  public String getPath() {
    return I18N.ENSEMBLE.getString("DebugUI.PATH");
  }

  public String toString() {
    return getName();
  }

  public String getDescription() {
    return I18N.ENSEMBLE.getString("DebugUI.DESCRIPTION");
  }

  public String getType() {
    return "Debug";
  }

  public List<IWizardPage> getWizardPages() {
    List<IWizardPage> pages = new ArrayList<IWizardPage>();

    // Each call returns a new list holding the same page instance.
    pages.add(m_Page);
    return pages;
  }

  public ProcessorNode getDefaultNode() {
    return new DebugNode();
  }

  private DebugPage m_Page = new DebugPage();
}
