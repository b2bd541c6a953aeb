package com.alvator.ui.wizard;

/**
 * A page that writes its values into the wizard's result on Finish.
 */
public interface IFinishPage extends IWizardPage {
    void doFinish();
}
