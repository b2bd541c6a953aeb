/*
 * Describes the trim processor to the UI through its localized name, path and description, the
 * "Trim" type key and a default TrimNode. It offers no wizard pages: getWizardPages returns a new
 * empty list on each call.
 */
package com.alvator.data2.datasource.processor.trim;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TrimUI implements IProcessorUI
{
  @Override public String getName() {
    return I18N.ENSEMBLE.getString("TrimUI.NAME");
  }
  
  @Override public String getPath() {
    return I18N.ENSEMBLE.getString("TrimUI.PATH");
  }
  
  @Override public String toString() {
    return getName();
  }
  
  @Override public String getDescription() {
    return I18N.ENSEMBLE.getString("TrimUI.DESCRIPTION");
  }
  
  @Override public String getType() {
    return "Trim";
  }

  @Override public List<IWizardPage> getWizardPages() 
  {
    List<IWizardPage> pages = new ArrayList<>();
    return pages;
  }
  
  @Override public ProcessorNode getDefaultNode() {
    return new TrimNode();
  }

  private static final Logger m_Log = Logger.getLogger(TrimUI.class);
}
