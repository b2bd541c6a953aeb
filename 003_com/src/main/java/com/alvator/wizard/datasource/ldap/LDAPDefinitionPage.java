/*
 * Wizard page that shows and edits the schema of the wizard's LDAP data source. On first display
 * it loads that source's schema into a DataSchemaPanel. The infer button builds a temporary data
 * source from the settings on the LDAP and LDAPSecurity pages and asks it to infer a schema.
 * doFinish writes the panel's schema back to the wizard's data source.
 */
package com.alvator.wizard.datasource.ldap;

import com.alvator.arch.Elixir;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.datasource.ldap.LDAPDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class LDAPDefinitionPage extends RelativeLayoutWizardPage implements ActionListener {
    public static final String PAGE_NAME = "LDAPDefinition";

    public LDAPDefinitionPage() {
        // Registers "Security" as the page that follows this one.
        super(PAGE_NAME, "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.LDAPDefinitionPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    @Override
    public void setWizard(IWizard container) {
        super.setWizard(container);

        // Built here, after super.setWizard. setVisible, infer and doFinish all use these fields,
        // so setWizard must run before any of them.
        m_SchemaPanel = new DataSchemaPanel();
        m_InferSchema = SwingFactory.newButton("infer");
        m_InferSchema.addActionListener(this);

        m_Component.add(m_InferSchema);
        m_Component.add(m_SchemaPanel);

        I18N.ENSEMBLE_MAP.injectComponents("DS.LDAPDefinitionPage.", m_Component);

        // The layout finds components by name: "infer" is the name given to the button, and the
        // schema panel is laid out under "schema".
        stickTop("infer");
        hCenter("infer");
        putBelow("schema", "infer", 5);
        stickLeft("schema");
        stickRight("schema");
        stickBottom("schema");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        IDataSourceWizard idsw = (IDataSourceWizard) m_Wizard;

        // The data source's schema is copied into the panel only on the first display, so coming
        // back to this page keeps the user's edits.
        if (!m_Initialized) {
            LDAPDataSource lds = (LDAPDataSource) idsw.getDataSource();
            m_SchemaPanel.setSchema(lds.getSchema());

            m_Initialized = true;
        }

        // Checked on every call, so a read-only wizard disables the panel and the infer button
        // each time the page is shown or hidden.
        boolean enabled = !idsw.isSecuredReadOnly();

        m_SchemaPanel.setEnabled(enabled);
        m_InferSchema.setEnabled(enabled);
    }

    public void infer() {
        // A fresh data source keeps inference from changing the wizard's own source. The host,
        // scope and security settings reach it through the other two pages'
        // doFinish(LDAPDataSource).
        LDAPDataSource ds = new LDAPDataSource();

        LDAPPage lp = (LDAPPage) m_Wizard.getPage("LDAP");
        LDAPSecurityPage lsp = (LDAPSecurityPage) m_Wizard.getPage("LDAPSecurity");

        lp.doFinish(ds);
        lsp.doFinish(ds);

        DefaultPushContext cxt = new DefaultPushContext();
        try {
            DataSchema schema = ds.inferSchema(cxt);
            m_SchemaPanel.setSchema(schema);
        }
        catch (NamingException ex) {
            // If inference fails, the panel keeps its previous schema and only the localized error
            // is reported.
            Elixir.error(I18N.ENSEMBLE.getString("DS.LDAPDefinitionPage.INFER_ERROR"), ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        infer();
    }

    @Override
    public IWizardPage getNextPage() {
        DataSchema dsSchema = m_SchemaPanel.getSchema();
        // A null schema or one with zero columns asks whether to generate it. Yes runs infer and
        // returns this page so the user can review the result; No moves on with the empty schema.
        if (dsSchema == null || dsSchema.getColumnCount() == 0) {
            String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
            String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");

            if (JOptionPane.showConfirmDialog(m_Component, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                infer();

                return this;
            }
        }
        return m_Wizard.getPage(m_NextPage);
    }

    public void doFinish() {
        // The editor is disposed even if the page was never shown. The schema is written back only
        // after initialization, so an unvisited page cannot replace the source's schema with an
        // empty panel.
        m_SchemaPanel.disposeEditor();

        if (!m_Initialized) {
            return;
        }

        IDataSourceWizard idsw = (IDataSourceWizard) m_Wizard;
        LDAPDataSource lds = (LDAPDataSource) idsw.getDataSource();

        // The wizard's date, time and timestamp formats are passed in so the panel can build the
        // schema using them.
        DataSchema schema = m_SchemaPanel.getSchema(idsw.getSchemaDateFormat(), idsw.getSchemaTimeFormat(), idsw.getSchemaTimestampFormat());
        lds.setSchema(schema);
    }

    @Override
    public boolean isPageComplete() {
        // Always complete; getNextPage handles the case of an empty schema.
        return true;
    }

    private DataSchemaPanel m_SchemaPanel;
    private JButton m_InferSchema;
    private boolean m_Initialized;
}
