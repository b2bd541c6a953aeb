/*
 * Wizard page for the trim processor with no settings: it is always complete, finishing does
 * nothing, and setWizard only defers to the base class.
 */
package com.alvator.data2.datasource.processor.trim;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;

class TrimPage extends RelativeLayoutWizardPage implements IFinishPage
{
  public TrimPage() {
    super("Trim", null);
  }

  @Override public void setWizard(IWizard wizard) {
    super.setWizard(wizard);
  }

  @Override 
  public boolean isPageComplete() {
    return true;
  }

  @Override public void doFinish() {
  }
}
