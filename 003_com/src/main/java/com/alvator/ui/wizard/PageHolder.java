package com.alvator.ui.wizard;

/**
 * Holds a page class and makes a new page of it on demand.
 */
public class PageHolder {
    private final Class<? extends IWizardPage> m_Class;

    public PageHolder(Class<? extends IWizardPage> cls) {
        m_Class = cls;
    }

    /**
     * A new page, made by the class's no-argument constructor.
     */
    public IWizardPage getPage() throws Exception {
        return m_Class.getDeclaredConstructor().newInstance();
    }

    public String getPageClassName() {
        return m_Class.getName();
    }
}
