/*
 * Describes the validation processor to the UI through its localized name, path and description,
 * the "Validation" type key and a default ValidationNode. It offers no wizard pages.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ValidationUI implements IProcessorUI
{
  @Override public String getName() {
    return I18N.ENSEMBLE.getString("ValidationUI.NAME");
  }
  
  @Override public String getPath() {
    return I18N.ENSEMBLE.getString("ValidationUI.PATH");
  }
  
  @Override public String toString() {
    return getName();
  }
  
  @Override public String getDescription() {
    return I18N.ENSEMBLE.getString("ValidationUI.DESCRIPTION");
  }
  
  @Override public String getType() {
    return "Validation";
  }

  @Override public List<IWizardPage> getWizardPages() 
  {
    // The raw empty list from Collections cannot be changed, so callers cannot add pages to it;
    // its raw type is the reason the class suppresses unchecked warnings.
    return Collections.EMPTY_LIST;
  }
  
  @Override public ProcessorNode getDefaultNode() {
    return new ValidationNode();
  }

  private static final Logger m_Log = Logger.getLogger(ValidationUI.class);
}
