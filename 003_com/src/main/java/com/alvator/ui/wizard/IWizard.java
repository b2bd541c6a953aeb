package com.alvator.ui.wizard;

import com.alvator.arch.UINavigatorPath;

/**
 * A wizard: a set of named pages shown one after another by a container, ending in finish or
 * cancel.
 */
public interface IWizard {
    IWizardContainer getContainer();

    void setContainer(IWizardContainer container);

    String getWindowTitle();

    IWizardPage getPage(String name);

    IWizardPage getStartingPage();

    boolean canFinish();

    /**
     * Does the work of Finish; false keeps the wizard open.
     */
    boolean performFinish();

    /**
     * Called on Cancel; false keeps the wizard open.
     */
    boolean performCancel();

    boolean isFinished();

    /**
     * Whether what the wizard edits may only be looked at.
     */
    boolean isReadOnly();

    void setFinished(boolean finished);

    void dispose();

    /**
     * Passes the rest of the path to the page it names.
     */
    void showUINavigator(UINavigatorPath path);
}
