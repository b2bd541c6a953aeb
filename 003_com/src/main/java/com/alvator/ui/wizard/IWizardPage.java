package com.alvator.ui.wizard;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A page of a wizard, known by its name.
 */
public interface IWizardPage {
    void setWizard(IWizard wizard);

    IWizard getWizard();

    String getName();

    Component getComponent();

    void setVisible(boolean visible);

    boolean isPageComplete();

    boolean canFlipToNextPage();

    IWizardPage getNextPage();

    IWizardPage getPreviousPage();

    void setPreviousPage(IWizardPage page);

    Icon getIcon();

    void setIcon(Icon icon);

    String getTitle();

    void setTitle(String title);

    String getMessage();

    void setMessage(String message);

    String getError();

    void setError(String error);

    /**
     * Frees what the page holds once its wizard is closed.
     */
    void dispose();
}
