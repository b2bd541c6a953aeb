/*
 * Provides the first page of the properties data source wizard: name and description fields from
 * DSFirstPage, with a PropertiesPanel below them listing the properties. On the first showing the
 * name, description and properties are copied from the PropertiesDataSource into the page.
 * doFinish copies them back, replacing the whole property list and marking the data source dirty.
 * setWizard builds and lays out the panel, so it must run before setVisible or doFinish.
 */
package com.alvator.wizard.datasource.properties;

import com.alvator.data2.datasource.properties.PropertiesDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

/**
 * Properties page.
 */
public class PropertiesPage extends DSFirstPage
                            implements IFinishPage {

    //
    // Fields.
    //
    private boolean         m_Initialized;
    private PropertiesPanel m_Panel;

    //
    // Public methods.
    //

    /**
     * Default constructor.
     */
    public PropertiesPage() {
        super("Properties", "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.PropertiesPage");
    }

    @Override
    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        m_Panel = new PropertiesPanel();
        // The panel is added under the name "panel", which the layout calls below refer to.
        m_Component.add("panel", m_Panel);
        I18N.ENSEMBLE_MAP.injectComponents("DS.PropertiesPage.", m_Component);

        // Places the name field to the right of both the name and description labels, with a
        // 10-pixel gap.
        putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label", 10);
        // The panel sits 5 pixels below the description and is stuck to the left, right and
        // bottom, so it takes up the remaining space.
        putBelow("panel", "DSFirstPage.desc", 5);
        stickLeft("panel");
        stickRight("panel");
        stickBottom("panel");
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible (b);
        if (b) {
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            // The copy happens only once. addProperty appends rows, so repeating it would
            // duplicate every property.
            if (! m_Initialized) {
                PropertiesDataSource ds = (PropertiesDataSource) wizard.getDataSource();
                m_Name.setText(ds.getName());
                m_Description.setText(ds.getDescription());

                int count = ds.getPropertyCount();
                for (int i = 0; i < count; i++) {
                    m_Panel.addProperty(ds.getProperty(i));
                }
                
                m_Initialized = true;
            }
            
            boolean writable = ! wizard.isSecuredReadOnly();
            boolean show = ! wizard.isSecuredHideInternals();
            
            m_Name.setEnabled(writable);
            m_Description.setEnabled(writable);
            // Read-only fixes the schema instead of disabling the panel. Hiding internals hides
            // the whole panel while the name and description stay visible.
            m_Panel.setSchemaFixed(! writable);
            m_Panel.setVisible(show);
        }
    }

    @Override
    public boolean isPageComplete() {
        boolean ok = super.isPageComplete();
        // Each completeness check also refreshes the wizard message as a side effect.
        m_Wizard.getContainer().updateMessage();
        return (ok);
    }

    @Override
    public boolean canFlipToNextPage() {
        // The && stops early, so the superclass check runs only when the page is complete.
        return isPageComplete() && super.canFlipToNextPage();
    }

    public void doFinish() {
        IDataSourceWizard      wizard = (IDataSourceWizard) m_Wizard;
        PropertiesDataSource   ds = (PropertiesDataSource) wizard.getDataSource();
        
        ds.setName(m_Name.getText());
        ds.setDescription (m_Description.getText());

        // The stored list is cleared and then refilled in panel order, so afterwards it matches
        // the panel exactly, including its order.
        ds.clearProperties();
        int count = m_Panel.getPropertyCount();
        for (int i = 0; i < count; i++) {
            ds.addProperty(m_Panel.getProperty(i));
        }
        
        //
        // Mark as dirty.
        //
        ds.setDirty(true);
    }
}
