/*
 * Edits the name and description of the composite data source held by the wizard. The first time
 * the page is shown, it copies the source's values into the two fields. Each time it is shown, it
 * enables the fields only when the wizard is not secured read-only. doFinish writes the field text
 * back to the source.
 */
package com.alvator.wizard.datasource.composite;

import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

public class CompositePage extends DSFirstPage implements IFinishPage {
    /**
     * Set after the first load from the data source, so coming back to this page keeps the user's
     * edits instead of reloading the source values.
     */
    private boolean m_Initialized;

    public CompositePage() {
        super("Composite", "Security");

        // i18n
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.CompositePage");
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label", 10);

        // i18n
        I18N.ENSEMBLE_MAP.injectComponents("DS.CompositePage.", m_Component);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            if (!m_Initialized) {
                // Initialize -- so we need to read the data source
                IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
                CompositeDataSource ds = (CompositeDataSource) wizard.getDataSource();

                // Initialize
                m_Name.setText(ds.getName());
                m_Description.setText(ds.getDescription());

                m_Initialized = true;
            }

            // The read-only check runs on every showing, not only the first, so the enabled state
            // always follows the wizard's current setting.
            boolean writable = !((IDataSourceWizard) m_Wizard).isSecuredReadOnly();
            m_Name.setEnabled(writable);
            m_Description.setEnabled(writable);

            m_Name.requestFocus();
        }
    }

    public boolean canFlipToNextPage() {
        // isPageComplete runs before super.canFlipToNextPage and its result is kept. This way
        // updateMessage can show whatever error it set, even if the superclass check alone would
        // refuse.
        boolean ok = isPageComplete();
        m_Wizard.getContainer().updateMessage();

        return (super.canFlipToNextPage() && ok);
    }

    /**
     * Copies the field text back without any further checks.
     */
    public void doFinish() {
        IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
        CompositeDataSource ds = (CompositeDataSource) wizard.getDataSource();

        ds.setName(m_Name.getText());
        ds.setDescription(m_Description.getText());
    }
}
