/*
 * Wraps a ClassPathPanel as a wizard page that is always complete and always allows finishing.
 */
package com.alvator.wizard.datasource;

import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.WizardPage;

import java.awt.BorderLayout;

/**
 *  A full page for the ClassPathPanel
 */
public class ClassPathPage extends WizardPage {
    /**
     *  Create the wizard page
     */
    public ClassPathPage() {
        // Delegates to the two-argument constructor with no next page, so the components exist
        // before texts are injected into this page and its icon is set.
        this("ClassPath", null);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.ClassPathPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    /**
     *  Create the wizard page
     */
    public ClassPathPage(String name, String next) {
        super(name, next);
        // buildComponents runs inside the constructor, so an override runs before the subclass's
        // own field initializers.
        buildComponents();
    }

    /**
     *  Build your components
     */
    protected void buildComponents() {
        m_Component.setLayout(new BorderLayout());
        m_Panel = new ClassPathPanel();
        m_Component.add(m_Panel, BorderLayout.CENTER);
        I18N.ENSEMBLE_MAP.injectComponents("DS.ClassPathPage.", m_Component);
    }

    /**
     *  Always complete
     */
    public boolean isPageComplete() {
        return true;
    }

    /**
     *  Can always finish
     */
    public boolean canFinish() {
        return true;
    }

    // internals ----------------------------------------------------------------------------------
     
    private ClassPathPanel m_Panel;
}
