/*
 * Second page of the dBase wizard, where the user views, edits or infers the column schema.
 * setWizard places an infer button above a DataSchemaPanel that fills the page. On first display,
 * setVisible loads the data source's schema into the panel. infer asks XBasePage to read the file
 * at its current URL and shows the result. getNextPage offers inference while the schema is empty,
 * and doFinish closes the panel's editor and copies the schema back only if the page was shown.
 */
package com.alvator.wizard.datasource.xbase;

import com.alvator.arch.Elixir;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.xbase.XBaseDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Schema page of the DBase data source wizard.
 */
public class XBaseSchemaPage extends RelativeLayoutWizardPage implements IFinishPage {
    public static final String PAGE_NAME = "XBaseSchema";

    // Internal state.

    private JButton m_Infer;
    private DataSchemaPanel m_SchemaPanel;
    private boolean m_Initialized;

    public XBaseSchemaPage() {
        // Next page is the one named "Security".
        super(PAGE_NAME, "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.XBaseSchemaPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#setWizard(com.alvator.ui.wizard.IWizard)
     */
    @Override
    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        // Construct components.

        m_Infer = SwingFactory.newButton("infer");
        m_Infer.addActionListener(new CodeBlock(this, "infer"));
        m_Component.add(m_Infer);

        m_SchemaPanel = new DataSchemaPanel();
        m_Component.add(m_SchemaPanel);

        // Initialize.

        I18N.ENSEMBLE_MAP.injectComponents("DS.XBaseSchemaPage.", m_Component);

        // Infer button at the top, centred; the schema panel starts 5 pixels below it and
        // stretches to the left, right and bottom edges.
        stickTop("infer");
        hCenter("infer");
        putBelow("schema", "infer", 5);
        stickLeft("schema");
        stickRight("schema");
        stickBottom("schema");
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);

        // Initialize state.

        if (b && !m_Initialized) {
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            XBaseDataSource ds = (XBaseDataSource) wizard.getDataSource();
            // Loads the stored schema only on the first showing so later edits in the panel are
            // kept.
            m_SchemaPanel.setSchema(ds.getSchema());
            m_Initialized = true;
        }

        if (b)
            checkEnabled();
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IFinishPage#doFinish()
     */
    @Override
    public void doFinish() {
        // Dispose of the current editor.

        m_SchemaPanel.disposeEditor();

        // If this page was initialized then transfer the editor contents to the data source.

        if (m_Initialized) {
            // The editor is already disposed at this point, even when the page was never shown; an
            // unshown page writes nothing, so the data source keeps its schema.
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            XBaseDataSource ds = (XBaseDataSource) wizard.getDataSource();
            ds.setSchema(m_SchemaPanel.getSchema());
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        // Offer to infer the schema if none is defined.

        DataSchema dsSchema = m_SchemaPanel.getSchema();
        // A null or zero-column schema prompts for inference; accepting runs infer and keeps the
        // wizard on this page so the result can be reviewed.
        if (dsSchema == null || dsSchema.getColumnCount() == 0) {
            String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
            String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");
            if (JOptionPane.showConfirmDialog(m_Component, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                infer();
                return this;
            }
        }

        // Move to the next page.

        return m_Wizard.getPage(m_NextPage);
    }

    /**
     * A null result leaves the panel as it was; only IOException is caught and reported, other
     * exceptions propagate.
     */
    public void infer() {
        // Instruct the DBase page to infer the schema and transmit it to the table editor.

        XBasePage page = (XBasePage) m_Wizard.getPage(XBasePage.PAGE_NAME);
        try {
            DataSchema schema = page.inferSchema();
            if (schema != null)
                m_SchemaPanel.setSchema(schema);
        }
        catch (IOException ex) {
            Elixir.error(I18N.ENSEMBLE.getString("DS.XBaseSchemaPage.ErrorInferringSchema"), ex);
        }
    }

    private void checkEnabled() {
        // Read-only mode disables the whole page, infer button and schema panel included.
        boolean writable = !((IDataSourceWizard) m_Wizard).isSecuredReadOnly();
        SwingUtil.setEnabled(m_Component, writable);
    }

}
