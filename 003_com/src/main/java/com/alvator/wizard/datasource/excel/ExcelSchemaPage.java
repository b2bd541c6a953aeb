/*
 * Shows and edits the column schema of the wizard's Excel data source in a DataSchemaPanel. On the
 * first showing, it loads the source's schema into the panel. The Infer button asks ExcelPage to
 * build a schema from its current fields and replaces the panel's schema when one comes back. When
 * the schema is empty, getNextPage offers to infer one and keeps the user on this page if they
 * accept. doFinish, which ExcelPage.doFinish also calls, writes the schema back only if the page
 * was ever loaded.
 */
package com.alvator.wizard.datasource.excel;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.excel.ExcelDataSource;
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

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ExcelSchemaPage extends RelativeLayoutWizardPage implements
         IFinishPage {

    public static final String PAGE_NAME = "ExcelSchema";
    
    private JButton m_Infer;
    private DataSchemaPanel m_SchemaPanel;
    
    private boolean m_Initialized;

    public ExcelSchemaPage() {
        // "Security" is given as the page that follows this one.
        super(PAGE_NAME, "Security");

        // i18n
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.ExcelSchemaPage");

        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        m_Infer = SwingFactory.newButton("infer");
        m_Infer.addActionListener(new CodeBlock(this, "infer"));
        m_Component.add(m_Infer);
        
        m_SchemaPanel = new DataSchemaPanel();
        m_Component.add(m_SchemaPanel);

        // i18n
        I18N.ENSEMBLE_MAP.injectComponents("DS.ExcelSchemaPage.", m_Component);

        // The Infer button is pinned to the top and centred. The schema panel sits 5 below it and
        // stretches to the left, right and bottom edges.
        stickTop("infer");
        hCenter("infer");

        putBelow("schema", "infer", 5);
        stickLeft("schema");
        stickRight("schema");
        stickBottom("schema");
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Loads the source schema once, so an inferred or edited schema survives later visits.
        if (visible && !m_Initialized) {
            // Initialize -- so we need to read the data source
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            ExcelDataSource ds = (ExcelDataSource) wizard.getDataSource();

            // Initialize
            m_SchemaPanel.setSchema(ds.getSchema());

            m_Initialized = true;
        }

        if (visible) {
            checkEnabled();
        }
    }

    /**
     * Always complete: an empty schema is handled by the prompt in getNextPage, not here.
     */
    public boolean isPageComplete() {
        return true;
    }

    public void doFinish() {
        m_SchemaPanel.disposeEditor();

        // If the page was never shown, the panel never received the source's schema, so the source
        // keeps the schema it already had.
        if (m_Initialized) {
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            ExcelDataSource ds = (ExcelDataSource) wizard.getDataSource();

            ds.setSchema(m_SchemaPanel.getSchema());
        }
    }

    public void infer() {
        ExcelPage page = (ExcelPage) m_Wizard.getPage(ExcelPage.PAGE_NAME);
        DataSchema schema = page.inferSchema();
        
        // A null result leaves the schema in the panel as it was.
        if (schema != null) {
            m_SchemaPanel.setSchema(schema);
        }
    }

    private void checkEnabled() {
        boolean writable = !((IDataSourceWizard) m_Wizard).isSecuredReadOnly();
        SwingUtil.setEnabled(m_Component, writable);
    }
    
    public IWizardPage getNextPage() {
        DataSchema dsSchema = m_SchemaPanel.getSchema();
        // Both a null schema and one with zero columns trigger the prompt. Answering yes infers a
        // schema and returns this page, so the user sees the result and must press next again.
        // Answering no moves on.
        if (dsSchema == null || dsSchema.getColumnCount() == 0) {
            String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
            String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");
            if (JOptionPane.showConfirmDialog(m_Component, message, title, 
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Auto-generate schema.
                infer();
                return this;
            }
        }
        
        // Moves to the page named in m_NextPage.
        return m_Wizard.getPage(m_NextPage);
    }
}
