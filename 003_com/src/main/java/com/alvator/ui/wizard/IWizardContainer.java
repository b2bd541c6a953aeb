package com.alvator.ui.wizard;

/**
 * What shows a wizard's pages.
 */
public interface IWizardContainer {
    IWizardPage getCurrentPage();

    /**
     * Re-reads the enablement of Back, Next and Finish from the current page and wizard.
     */
    void updateButtons();

    /**
     * Re-reads the current page's title, message and error.
     */
    void updateMessage();
}
