/*
 * First page of the dBase data source wizard, holding name, description and the file URL.
 * setWizard adds a watched URL field and a browse button, and setVisible copies the data source's
 * values into the fields on first display. canFlipToNextPage requires a URL, and getNextPage jumps
 * straight to the "Security" page when internals are hidden. doFinish writes the fields back, then
 * makes the schema page store its schema and the wizard finish security. inferSchema reads the
 * file at the typed URL into a separate data source and is called by XBaseSchemaPage.
 */
package com.alvator.wizard.datasource.xbase;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.xbase.XBaseDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ui.FileLoadDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * DBase DataSource page.
 */
public class XBasePage extends DSFirstPage implements IFinishPage {
    /**
     * XBaseSchemaPage uses this name to look this page up.
     */
    public static final String PAGE_NAME = "XBase";

    // Internal state.

    private JLabel m_URLLabel;
    private JTextField m_URL;
    private JButton m_Dots;
    private boolean m_Initialized;

    public XBasePage() {
        super(PAGE_NAME, "XBaseSchema");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.XBasePage");
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#setWizard(com.alvator.ui.wizard.IWizard)
     */
    @Override
    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        // Watch the fields for changes.

        FieldWatcher watcher = new FieldWatcher(m_Wizard);

        // Construct components.

        m_URLLabel = addLabel(SwingFactory.newLabel("url-label"));

        m_URL = SwingFactory.newTextField("url");
        // Every edit to the URL text is reported to the FieldWatcher built on the wizard.
        m_URL.getDocument().addDocumentListener(watcher);
        m_Component.add(m_URL);

        // Pressing the dots button is wired through CodeBlock to browse.
        m_Dots = SwingFactory.newDotsButton("dots", new CodeBlock(this, "browse"));
        m_Component.add(m_Dots);

        // Initialize.

        I18N.ENSEMBLE_MAP.injectComponents("DS.XBasePage.", m_Component);
        // Layout runs after all components are added, since constraints refer to them by name.
        layoutComponents();
    }

    private void layoutComponents() {
        // Set right sides of the labels to the same X value.

        putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,url-label", 10);

        // Align the URL field below the description field.

        alignBelow("url", "DSFirstPage.desc");

        // Put the dots button to the right of the URL field.

        m_Layout.putLeft("url", "dots");
        m_Layout.putBelow("dots", "DSFirstPage.desc");
        // The dots button takes the URL field's height so the two line up.
        m_Layout.setHeight("dots", "url");
        stickRight("dots");
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);

        // Initialize values.

        if (b && !m_Initialized) {
            // Copies name, description and URL from the data source only on the first showing,
            // keeping later user edits.
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            XBaseDataSource ds = (XBaseDataSource) wizard.getDataSource();
            m_Name.setText(ds.getName());
            m_Description.setText(ds.getDescription());
            m_URL.setText(ds.getURL());
            m_Initialized = true;
        }

        if (b)
            checkEnabled();
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#canFlipToNextPage()
     */
    @Override
    public boolean canFlipToNextPage() {
        // The base check runs first; only then is an empty URL reported through setError.
        // updateMessage is called on every path so the shown message stays current.
        boolean ok = super.isPageComplete();
        if (ok) {
            String filename = m_URL.getText();
            if (StringUtil.isEmpty(filename)) {
                setError(I18N.ENSEMBLE.getString("DS.XBasePage.URL_REQUIRED"));
                ok = false;
            }
        }
        m_Wizard.getContainer().updateMessage();

        return ok && super.canFlipToNextPage();
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        // Skip straight to the security page if internals are hidden.

        IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
        boolean hideInternals = wizard.isSecuredHideInternals();
        if (hideInternals)
            return m_Wizard.getPage("Security");

        return super.getNextPage();
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IFinishPage#doFinish()
     */
    @Override
    public void doFinish() {
        // Order matters: this page's fields are stored first, then the schema page stores its
        // schema, then security settings are finished.
        IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
        XBaseDataSource ds = (XBaseDataSource) wizard.getDataSource();

        ds.setName(m_Name.getText());
        ds.setDescription(m_Description.getText());
        ds.setURL(m_URL.getText());

        XBaseSchemaPage page = (XBaseSchemaPage) m_Wizard.getPage(XBaseSchemaPage.PAGE_NAME);
        page.doFinish();

        wizard.finishSecurity();
    }

    public void browse() {
        FileLoadDialog dlg = new FileLoadDialog();
        // A cancelled dialog leaves the URL field unchanged; an approved file is stored as a URL
        // string from FileUtil.asURL.
        if (dlg.showOpenDialog(m_Component) == JFileChooser.APPROVE_OPTION) {
            // Transmit the URL of the selected file to the URL field.

            File selected = dlg.getSelectedFile();
            m_URL.setText(FileUtil.asURL(selected));
        }
    }

    /**
     * Uses a new XBaseDataSource with only the URL set, so the wizard's data source is not
     * modified; an IOException from reading the file goes to the caller.
     */
    public DataSchema inferSchema() throws IOException {
        XBaseDataSource ds = new XBaseDataSource();

        // Cause the data source to read the dBase file and infer the schema.

        ds.setURL(m_URL.getText());
        ds.inferSchema();

        // Return the inferred schema.

        return ds.getSchema();
    }

    private void checkEnabled() {
        // Read-only mode disables the editable fields; browsing is also disabled when
        // DSUtil.isRemote() is true, and hidden internals hide the URL label, field and button.
        boolean writable = !((IDataSourceWizard) m_Wizard).isSecuredReadOnly();
        m_Name.setEnabled(writable);
        m_Description.setEnabled(writable);
        m_URL.setEnabled(writable);
        m_Dots.setEnabled(writable && !DSUtil.isRemote());

        boolean show = !((IDataSourceWizard) m_Wizard).isSecuredHideInternals();
        m_URLLabel.setVisible(show);
        m_URL.setVisible(show);
        m_Dots.setVisible(show);
    }
}
