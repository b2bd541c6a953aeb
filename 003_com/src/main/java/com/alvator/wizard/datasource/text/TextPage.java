/*
 * First wizard page for a text-file data source: it collects the file location, encoding, skipped
 * lines, header flag, date and time formats and the parsing format, and picks which format
 * definition page comes next. setWizard builds and lays out the widgets. setVisible loads them
 * from the wizard's TextDataSource the first time the page is shown, and applies the read-only and
 * hide-internals rules every time it is shown. doFinish writes changed values back, marks the
 * source dirty, then finishes the chosen definition page and the Security page. The format combo
 * index becomes a page name through NEXT, so FORMATS and NEXT must stay in the same order.
 */
package com.alvator.wizard.datasource.text;

import com.alvator.data2.Encoding;
import com.alvator.data2.datasource.text.TextDataDefinition;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.i18n.I18NUtil;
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
import com.alvator.wizard.datasource.SecurityPage;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class TextPage extends DSFirstPage implements IFinishPage {
    public static final String PAGE_NAME = "Text";

    public TextPage() {
        super(PAGE_NAME, "DataSource Properties");

        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.TextPage");
    }

    public String getFilename() {
        return m_Filename.getText();
    }

    public String getEncoding() {
        return (String)m_Encoding.getSelectedItem();
    }

    /**
     * Maps the selected format to the name of the page that defines it: index 0 gives
     * "Text-Separator", 1 gives "Text-FixedWidth" and 2 gives "Text-RegExp". getNextPage and
     * doFinish both look pages up by this name, and a selected index of -1 would throw.
     */
    public String getAccessType() {
        return NEXT[m_Format.getSelectedIndex()];
    }

    public String getDateFormat() {
        return m_DateFormat.getText();
    }

    public boolean isFirstLineHeader() {
        return m_FirstLineHeader.isSelected();
    }

    public int getSkipLines() {
        return ((SpinnerNumberModel)m_SkipLines.getModel()).getNumber().intValue();
    }

    /**
     * Same text as getFilename; the field holds a URL string, since browse stores FileUtil.asURL
     * of the chosen file. TextRegExpPage reads it to give its designer the file.
     */
    public String getURL() {
        return m_Filename.getText();
    }

    /**
     * Builds the page once the wizard is attached. Every widget except the name and description
     * inherited from DSFirstPage goes into m_Details, so checkEnabled can hide them together. The
     * component names set here are the keys used by positionComponents.
     */
    public void setWizard(IWizard wiz) {
        super.setWizard(wiz);

        m_Component.setLayout(m_Layout);
        m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // addLabel ties each label to the field of the same name, which is created further down.
        m_Details.add(addLabel("filename"));
        m_Details.add(addLabel("encoding"));
        m_Details.add(addLabel("format"));
        m_Details.add(addLabel("date-format"));
        m_Details.add(addLabel("time-format"));
        m_Details.add(addLabel("timestamp-format"));
        m_Details.add(addLabel("skip-lines"));

        m_Filename = SwingFactory.newTextField("filename");
        m_Details.add(m_Filename);
        m_Filename.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
        m_Component.add(m_Filename);

        // The button names the browse method as a string, so renaming that method means changing
        // this string too.
        m_Browse = SwingFactory.newDotsButton("browse", new CodeBlock(this, "browse"));
        m_Details.add(m_Browse);
        m_Component.add(m_Browse);

        // Lists the known encoding names but stays editable, so a name not in the list can be
        // typed; doFinish reads whatever item is selected.
        m_Encoding = SwingFactory.newComboBox("encoding", Encoding.getAllNames());
        new Encoding.ComboBoxListener(m_Encoding);
        m_Encoding.setEditable(true);
        m_Details.add(m_Encoding);
        m_Component.add(m_Encoding);

        m_FirstLineHeader = SwingFactory.newCheckBox("first-line-header");
        m_Details.add(m_FirstLineHeader);
        m_Component.add(m_FirstLineHeader);

        // Skip count starts at 0 and is limited to 0..99 in steps of 1.
        m_SkipLines = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        m_SkipLines.setName("skip-lines");
        m_Details.add(m_SkipLines);
        m_Component.add(m_SkipLines);

        // These defaults show only until setVisible loads the data source's schema formats on
        // first display.
        m_DateFormat = SwingFactory.newTextField("date-format");
        m_DateFormat.setText("yyyy-MM-dd");
        m_Details.add(m_DateFormat);
        m_Component.add(m_DateFormat);

        m_TimeFormat = SwingFactory.newTextField("time-format");
        m_TimeFormat.setText("HH:mm:ss");
        m_Details.add(m_TimeFormat);
        m_Component.add(m_TimeFormat);

        m_TimestampFormat = SwingFactory.newTextField("timestamp-format");
        m_TimestampFormat.setText("yyyy-MM-dd HH:mm:ss");
        m_Details.add(m_TimestampFormat);
        m_Component.add(m_TimestampFormat);

        m_Format = SwingFactory.newComboBox("format", FORMATS_UI);
        m_Details.add(m_Format);
        m_Component.add(m_Format);

        // Applies localized texts under the DS.TextPage. prefix to the components, so it must run
        // after all of them are added.
        I18N.ENSEMBLE_MAP.injectComponents("DS.TextPage.", m_Component);

        positionComponents();
    }

    private void positionComponents() {
        // Places the name field 10 pixels to the right of the listed labels; the fields aligned
        // below it share that left edge.
        putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,encoding-label,format-label,date-format-label,skip-lines-label,time-format-label,timestamp-format-label", 10);

        // The filename field sits under the description and reaches to the browse button, which is
        // pinned to the right edge at the filename's height and vertical centre.
        alignBelow("filename", "DSFirstPage.desc", 5);
        vCenter("browse", "filename");
        setHeight("browse", "filename");
        stickRight("browse");
        putLeft("filename", "browse");

        alignBelow("encoding", "filename", 5);
        stickRight("encoding");

        // Skip-lines and the header check box share one row, with the check box 10 pixels to the
        // right.
        alignBelow("skip-lines", "encoding", 5);
        putRight("first-line-header", "skip-lines", 10);
        vCenter("first-line-header", "skip-lines");
        stickRight("first-line-header");

        // The three format fields stack with the default spacing, while the other groups are
        // separated by 5.
        alignBelow("date-format", "skip-lines", 5);
        stickRight("date-format");
        alignBelow("time-format", "date-format");
        stickRight("time-format");
        alignBelow("timestamp-format", "time-format");
        stickRight("timestamp-format");

        alignBelow("format", "timestamp-format", 5);
    }

    /**
     * Fields are loaded from the data source only on the first showing, so edits survive going
     * Back and returning. The security rules in checkEnabled are applied each time the page is
     * shown.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible && !m_Initialized) {
            IDataSourceWizard wiz = (IDataSourceWizard)m_Wizard;
            TextDataSource ds = (TextDataSource)wiz.getDataSource();
            m_Name.setText(ds.getName());
            m_Description.setText(ds.getDescription());
            m_Filename.setText(ds.getURL());
            String encString = ds.getEncoding();
            // A source with no encoding shows UTF-8, which doFinish then stores as a change.
            if (StringUtil.isEmpty(encString)) {
                encString = "UTF-8";
            }
            m_Encoding.setSelectedItem(encString);
            m_DateFormat.setText(ds.getSchema().getDateFormat());
            m_TimeFormat.setText(ds.getSchema().getTimeFormat());
            m_TimestampFormat.setText(ds.getSchema().getTimestampFormat());
            m_FirstLineHeader.setSelected(ds.isFirstLineHeader());
            ((SpinnerNumberModel)m_SkipLines.getModel()).setValue(ds.getSkipLines());

            TextDataDefinition def = ds.getTextDataDefinition();
            String name = def.getName();
            // Any definition name other than the separator or fixed-width page names selects the
            // third format (regular expression).
            if (NEXT[0].equals(name)) {
                m_Format.setSelectedIndex(0);
            } else if (NEXT[1].equals(name)) {
                m_Format.setSelectedIndex(1);
            } else {
                m_Format.setSelectedIndex(2);
            }

            m_Initialized = true;
        }

        if (visible) {
            checkEnabled();
        }
    }

    /**
     * Uses DSFirstPage's completeness check, not this class's isPageComplete, which always returns
     * false, and then requires a non-empty filename. Example: a valid name with a blank filename
     * sets the URL_REQUIRED error and returns false. The message area is refreshed in either case.
     * The non-short-circuit & still calls super.canFlipToNextPage when ok is false.
     */
    public boolean canFlipToNextPage() {
        boolean ok = super.isPageComplete();
        if (ok) {
            String filename = m_Filename.getText();
            if (StringUtil.isEmpty(filename)) {
                setError(I18N.ENSEMBLE.getString("DS.TextPage.URL_REQUIRED"));
                ok = false;
            }
        }
        m_Wizard.getContainer().updateMessage();

        return ok & super.canFlipToNextPage();
    }

    /**
     * With internals hidden the definition pages are bypassed; otherwise the page named by
     * getAccessType follows.
     */
    public IWizardPage getNextPage() {
        // When internals are hidden, skip the format definition pages
        boolean hideInternals = ((IDataSourceWizard)m_Wizard).isSecuredHideInternals();
        if (hideInternals) {
            return m_Wizard.getPage("Security");
        } else {
            return m_Wizard.getPage(getAccessType());
        }
    }

	/**
	 * Always incomplete; the check for moving on lives in canFlipToNextPage.
	 */
	public boolean isPageComplete() {
		return false;
	}

    /**
     * Called by the browse button. A cancelled dialog leaves the filename unchanged, and a chosen
     * file is stored as a URL string rather than a path.
     */
    public void browse() {
        FileLoadDialog dlg = new FileLoadDialog();
        if (dlg.showOpenDialog(m_Component) == JFileChooser.APPROVE_OPTION) {
            File file = dlg.getSelectedFile();
            m_Filename.setText(FileUtil.asURL(file));
        }
    }

    /**
     * Writes only the values that differ, so the dirty flag is set only for real edits. Date, time
     * and timestamp formats go through the wizard's schema setters rather than the data source. A
     * data source name of null compares unequal and is overwritten.
     */
    public void doFinish() {
        IDataSourceWizard wiz = (IDataSourceWizard)m_Wizard;
        TextDataSource ds = (TextDataSource)wiz.getDataSource();
        boolean changed = false;

        String name = m_Name.getText();
        if (!name.equals(ds.getName())) {
            ds.setName(m_Name.getText());
            changed = true;
        }
        String desc = m_Description.getText();
        if (!desc.equals(ds.getDescription())) {
            ds.setDescription(desc);
            changed = true;
        }

        String url = m_Filename.getText();
        if (!url.equals(ds.getURL())) {
            ds.setURL(url);
            changed = true;
        }

        String encoding = (String)m_Encoding.getSelectedItem();
        // A null combo selection leaves the stored encoding untouched.
        if (encoding != null && !encoding.equals(ds.getEncoding())) {
            ds.setEncoding(encoding);
            changed = true;
        }

        String date = m_DateFormat.getText();
        if (!date.equals(wiz.getSchemaDateFormat())) {
            wiz.setSchemaDateFormat(date);
            changed = true;
        }
        String time = m_TimeFormat.getText();
        if (!time.equals(wiz.getSchemaTimeFormat())) {
            wiz.setSchemaTimeFormat(time);
            changed = true;
        }
        String timestamp = m_TimestampFormat.getText();
        if (!timestamp.equals(wiz.getSchemaTimestampFormat())) {
            wiz.setSchemaTimestampFormat(timestamp);
            changed = true;
        }

        boolean sel = m_FirstLineHeader.isSelected();
        if (sel != ds.isFirstLineHeader()) {
            ds.setFirstLineHeader(sel);
            changed = true;
        }

        int skip = ((SpinnerNumberModel)m_SkipLines.getModel()).getNumber().intValue();
        if (skip != ds.getSkipLines()) {
            ds.setSkipLines(skip);
            changed = true;
        }

        if (changed) {
            ds.setDirty(true);
        }

        // Only the page for the selected format is finished, through a cast to TextDefinitionPage.
        // The Security page is finished too, when the wizard has one.
        TextDefinitionPage next = (TextDefinitionPage)m_Wizard.getPage(getAccessType());
        next.doFinish();

        SecurityPage sec = (SecurityPage)m_Wizard.getPage("Security");
        if (sec != null) {
            sec.doFinish();
        }
    }

    /**
     * Creates the label for field name as name-label, pins it to the left edge and centres it
     * vertically on that field.
     */
    protected JLabel addLabel(String name) {
        String labelName = name + "-label";
        JLabel item = SwingFactory.newLabel(labelName);
        m_Component.add(item);
        stickLeft(labelName);
        vCenter(labelName, name);
        return item;
    }

    /**
     * Read-only security disables the whole page, and hide-internals hides every widget in
     * m_Details, which leaves only the name and description. Browse is also disabled when DSUtil
     * reports a remote session.
     */
    private void checkEnabled() {
        boolean writable = !((IDataSourceWizard)m_Wizard).isSecuredReadOnly();
        SwingUtil.setEnabled(m_Component, writable);

        boolean show = !((IDataSourceWizard)m_Wizard).isSecuredHideInternals();
        for (Iterator<Component> it = m_Details.iterator(); it.hasNext(); ) {
            it.next().setVisible(show);
        }

        m_Browse.setEnabled(writable && !DSUtil.isRemote());
    }

    /**
     * Every widget that hide-internals must hide; filled in setWizard.
     */
    private List<Component> m_Details = new ArrayList<Component>();
    private JTextField m_Filename;
    private JButton m_Browse;
    private JComboBox m_Encoding;
    private JTextField m_DateFormat, m_TimeFormat, m_TimestampFormat;
    private JCheckBox m_FirstLineHeader;
    private JSpinner m_SkipLines;
    private JComboBox m_Format;
    /**
     * Set after the first load in setVisible, so later showings keep the user's edits.
     */
    private boolean m_Initialized;

    /**
     * Localization keys for the format combo. FORMATS_UI holds their translated texts in the same
     * order, and entry i must match NEXT[i].
     */
    private static final String[] FORMATS = new String[] {
            "Text.SeparatorCharacter", "Text.FixedWidth", "Text.RegularExpression"
        };
    private static final String[] FORMATS_UI = I18NUtil.getStrings(I18N.ENSEMBLE, FORMATS);

    /**
     * Page names indexed like FORMATS; setVisible also compares them with the stored definition's
     * name.
     */
    private static final String[] NEXT = new String[] {
            "Text-Separator", "Text-FixedWidth", "Text-RegExp",
        };
}
