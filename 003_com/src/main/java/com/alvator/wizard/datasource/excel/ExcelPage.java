/*
 * Edits an Excel data source: its name, description, file URL, cell range, an optional header row
 * number and an XLSX flag. setWizard builds the widgets and lays them out. On the first showing,
 * setVisible loads the wizard's ExcelDataSource into the fields, and on every showing it refreshes
 * what is enabled and visible. A header row of 0 stands for "no header", and a positive value
 * ticks the header box. doFinish writes the fields back, then finishes ExcelSchemaPage and the
 * wizard's security step, in that order. inferSchema lets ExcelSchemaPage build a schema from the
 * fields as currently typed.
 */
package com.alvator.wizard.datasource.excel;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.excel.ExcelDataSource;
import com.alvator.data2.datasource.excel.XInferSchema;
import com.alvator.data2.datasource.excel.XLSInferSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ui.FileLoadDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class ExcelPage extends DSFirstPage implements IFinishPage {
    /**
     * ExcelSchemaPage looks this page up by this name to call inferSchema.
     */
    public static final String PAGE_NAME = "Excel";
    
    private JLabel m_HeaderRowLabel;
    
    // Excel
    private JLabel m_URLLabel;
    private JTextField m_URL;
    private JButton m_Dots;
    private JLabel m_RangeLabel;
    private JTextField m_Range;
    
    private JCheckBox m_HasHeader;
    private JSpinner m_HeaderRow;
    
    private JCheckBox m_XLSX;
    
    /**
     * Guards the one-time load in setVisible so that revisiting the page does not overwrite edits.
     */
    private boolean m_Initialized;

    public ExcelPage() {
        super(PAGE_NAME, ExcelSchemaPage.PAGE_NAME);

        // i18n
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.ExcelPage");
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        // One FieldWatcher tied to the wizard listens to both the URL and the range documents.
        FieldWatcher watcher = new FieldWatcher(m_Wizard);
        
        m_URLLabel = addLabel(SwingFactory.newLabel("url-label"));
        
        m_URL = SwingFactory.newTextField("url");
        m_URL.getDocument().addDocumentListener(watcher);
        m_Component.add(m_URL);
        
        // The button is bound by the method name "browse", so that string must match the method
        // below.
        m_Dots = SwingFactory.newDotsButton("dots", new CodeBlock(this, "browse"));
        m_Component.add(m_Dots);
        
        m_RangeLabel = addLabel(SwingFactory.newLabel("range-label"));
        
        m_Range = SwingFactory.newTextField("range");
        m_Range.getDocument().addDocumentListener(watcher);
        m_Component.add(m_Range);
        
        m_HasHeader = SwingFactory.newCheckBox("hasHeader"); 
        // Bound by the method name "hasHeaderChanged", which must match the method below.
        m_HasHeader.addItemListener(new CodeBlock(this, "hasHeaderChanged"));
        // The spinner model starts at 1 and steps by 1 between 1 and 32768.
        m_HeaderRow = SwingFactory.newSpinner("headerRow", new SpinnerNumberModel(1, 1, 32768, 1));
        m_Component.add(m_HasHeader);
        m_Component.add(m_HeaderRowLabel = SwingFactory.newLabel("headerRow-label"));
        m_Component.add(m_HeaderRow);
        
        m_XLSX = SwingFactory.newCheckBox("xlsx");
        m_Component.add(m_XLSX);
        
        // i18n
        I18N.ENSEMBLE_MAP.injectComponents("DS.ExcelPage.", m_Component);
        
        // Layout runs last, after every named component has been added and the i18n text injected.
        layoutComponents();
    }

    private void layoutComponents() {
        // The name field is placed to the right of the listed labels with a gap of 10. The URL and
        // range fields then align below it.
        putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label," +
            "url-label,range-label", 10);

        alignBelow("url", "DSFirstPage.desc");
        m_Layout.putLeft("url", "dots");
        m_Layout.putBelow("dots", "DSFirstPage.desc");
        m_Layout.setHeight("dots", "url");
        stickRight("dots");

        alignBelow("range", "url");
        stickRight("range");
        
        m_Layout.alignBelow("hasHeader", "range", 5);
        m_Layout.putBelow("headerRow-label", "range", 5);
        m_Layout.putBelow("headerRow", "range", 5);
        m_Layout.putRight("headerRow-label", "hasHeader", 5);
        m_Layout.putRight("headerRow", "headerRow-label", 10);
        m_Layout.setHeight("hasHeader", "headerRow");
        m_Layout.setHeight("headerRow-label", "headerRow");
        
        m_Layout.alignBelow("xlsx", "hasHeader");
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            if (!m_Initialized) {
                // Initialize -- so we need to read the data source
                IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
                ExcelDataSource ds = (ExcelDataSource) wizard.getDataSource();

                // Initialize
                m_Name.setText(ds.getName());
                m_Description.setText(ds.getDescription());
                m_URL.setText(ds.getURL());
                m_Range.setText(ds.getRange());
                
                int headerRow = ds.getHeaderRow();
                // For example, a header row of 3 ticks the box and shows 3, while 0 leaves the box
                // unticked.
                m_HasHeader.setSelected(headerRow > 0);
                m_HeaderRow.setValue(new Integer(headerRow));
                
                m_XLSX.setSelected(ds.isXLSX());

                m_Initialized = true;
            }

            // Runs on every showing, so read-only and hide-internals changes take effect each time
            // the page appears.
            checkEnabled();
        }
    }

    public boolean canFlipToNextPage() {
        return (super.canFlipToNextPage() && isPageComplete());
    }

    /**
     * The checks stop at the first failure, so only one error is set: the URL is checked before
     * the range. updateMessage is called whether the page passes or fails.
     */
    public boolean isPageComplete() {
        boolean ok = super.isPageComplete();
        if (ok) {
            String filename = m_URL.getText();
            if (StringUtil.isEmpty(filename)) {
                setError(I18N.ENSEMBLE.getString("DS.ExcelPage.URL_REQUIRED"));
                ok = false;
            }
        }

        if (ok) {
            String range = m_Range.getText();
            if (StringUtil.isEmpty(range)) {
                setError(I18N.ENSEMBLE.getString("DS.ExcelPage.RANGE_REQUIRED"));
                ok = false;
            }
        }

        m_Wizard.getContainer().updateMessage();
        return ok;
    }

    /**
     * When internals are hidden, the schema page is skipped and the wizard goes straight to
     * "Security".
     */
    public IWizardPage getNextPage() {
        boolean hideInternals = 
            ((IDataSourceWizard) m_Wizard).isSecuredHideInternals();
        if (hideInternals) {
            return m_Wizard.getPage("Security");
        } else {
            return super.getNextPage();
        }
    }

    /**
     * Writes this page's fields first, then lets the schema page store its schema, then finishes
     * security.
     */
    public void doFinish() {
        IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
        ExcelDataSource ds = (ExcelDataSource) wizard.getDataSource();

        ds.setName(m_Name.getText());
        ds.setDescription(m_Description.getText());
        ds.setURL(m_URL.getText());
        ds.setRange(m_Range.getText());
        
        // An unticked box stores 0 whatever the spinner shows. For example, unticked with the
        // spinner at 4 stores 0.
        int headerRow = 0;
        if (m_HasHeader.isSelected()) {
            headerRow = ((Number) m_HeaderRow.getValue()).intValue();
        }
        
        ds.setHeaderRow(headerRow);
        ds.setXLSX(m_XLSX.isSelected());

        // The schema page is finished from here too, so its schema is saved even though it has its
        // own doFinish.
        ExcelSchemaPage page = (ExcelSchemaPage) m_Wizard.getPage(ExcelSchemaPage.PAGE_NAME);
        page.doFinish();

        wizard.finishSecurity();
    }

    public void browse() {
        FileLoadDialog dlg = new FileLoadDialog();

        // On cancel the URL field keeps its text. On approval the chosen file is turned into a URL
        // string by FileUtil.asURL.
        int result = dlg.showOpenDialog(m_Component);
        if (result == JFileChooser.APPROVE_OPTION) {
            File f = dlg.getSelectedFile();
            m_URL.setText(FileUtil.asURL(f));
        }
    }

    public void hasHeaderChanged() {
        boolean hasHeader = m_HasHeader.isSelected();
        // The spinner is enabled only when the box is ticked and the page as a whole is enabled,
        // so read-only mode keeps it disabled.
        m_HeaderRow.setEnabled(m_Component.isEnabled() && hasHeader);
        
        // For example, a source loaded with 0 shows 0, and ticking the box then raises the spinner
        // to 1.
        if (hasHeader && ( ((Number) m_HeaderRow.getValue()).intValue() == 0 ) ) {
            m_HeaderRow.setValue(new Integer(1));
        }
    }
    
    public DataSchema inferSchema() {
        // Works on a new ExcelDataSource filled from the current fields, so the wizard's own
        // source stays untouched until doFinish.
        ExcelDataSource ds = new ExcelDataSource();
        
        int headerRow = 0;
        if (m_HasHeader.isSelected()) {
            headerRow = ((Number) m_HeaderRow.getValue()).intValue();
        }
        ds.setHeaderRow(headerRow);
        ds.setRange(m_Range.getText());
        ds.setURL(m_URL.getText());
        ds.setXLSX(m_XLSX.isSelected());
        
        // The XLSX box chooses the inferrer: XInferSchema when ticked, XLSInferSchema otherwise.
        if (m_XLSX.isSelected()) {
            return XInferSchema.inferSchema(ds);
        }
        else {
            return XLSInferSchema.inferSchema(ds);
        }
    }

    private void checkEnabled() {
        boolean writable = !((IDataSourceWizard) m_Wizard).isSecuredReadOnly();
        // Enables or disables every component on the page at once. The lines below then refine
        // single widgets.
        SwingUtil.setEnabled(m_Component, writable);

        // The browse button is also disabled when DSUtil.isRemote() is true, even on a writable
        // page.
        m_Dots.setEnabled(writable && !DSUtil.isRemote());
        
        // Hiding internals hides every Excel-specific widget, while the name and description stay
        // shown.
        boolean show = !((IDataSourceWizard) m_Wizard).isSecuredHideInternals();
        m_HeaderRowLabel.setVisible(show);
        m_URLLabel.setVisible(show);
        m_URL.setVisible(show);
        m_Dots.setVisible(show);
        m_RangeLabel.setVisible(show);
        m_Range.setVisible(show);
        m_HasHeader.setVisible(show);
        m_HeaderRow.setVisible(show);
        m_XLSX.setVisible(show);
        
        // Run last so the header spinner's state is worked out again after the blanket setEnabled
        // above.
        hasHeaderChanged();
    }
}
