package com.alvator.ui.wizard;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A wizard page on a panel; Next leads to the page named in the constructor.
 */
public class WizardPage implements IWizardPage {
    protected IWizard m_Wizard;
    protected JPanel m_Component;
    private String m_PageName;
    protected String m_NextPage;
    protected IWizardPage m_PreviousPage;
    protected String m_Error;
    private String m_Title;
    private String m_Message;
    private Icon m_Icon;

    public WizardPage(String name, String nextName) {
        m_PageName = name;
        m_NextPage = nextName;
        m_Component = new JPanel();
    }

    public void setWizard(IWizard wizard) {
        m_Wizard = wizard;
    }

    public IWizard getWizard() {
        return m_Wizard;
    }

    public String getName() {
        return m_PageName;
    }

    public Component getComponent() {
        return m_Component;
    }

    public void setVisible(boolean visible) {
        m_Component.setVisible(visible);
    }

    public boolean isPageComplete() {
        return true;
    }

    /**
     * True when the page names a next page; completeness is the subclasses' check. getNextPage is
     * left to Next, since pages may ask the user there before moving on.
     */
    public boolean canFlipToNextPage() {
        return m_NextPage != null;
    }

    public IWizardPage getNextPage() {
        if (m_NextPage == null || m_Wizard == null) {
            return null;
        }
        return m_Wizard.getPage(m_NextPage);
    }

    public IWizardPage getPreviousPage() {
        return m_PreviousPage;
    }

    public void setPreviousPage(IWizardPage page) {
        m_PreviousPage = page;
    }

    public Icon getIcon() {
        return m_Icon;
    }

    public void setIcon(Icon icon) {
        m_Icon = icon;
    }

    public String getTitle() {
        return m_Title;
    }

    public void setTitle(String title) {
        m_Title = title;
    }

    public String getMessage() {
        return m_Message;
    }

    public void setMessage(String message) {
        m_Message = message;
    }

    public String getError() {
        return m_Error;
    }

    public void setError(String error) {
        m_Error = error;
    }

    public void dispose() {
    }
}
