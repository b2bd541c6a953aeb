/*
 * Wizard page where the user picks the field separator and text qualifier for a delimited text
 * data source, and can infer a column schema from the file. setWizard builds the separator radio
 * buttons, an editable one-character qualifier combo and an infer button, then lays them out by
 * name. On first display, setVisible loads the data source's stored separator and qualifier into
 * these controls. getSeparator and getQualifier turn the controls back into chars, which
 * getTextDataDefinition, doFinish and infer wrap in a SeparatedTextDataDefinition. infer also
 * reads file name, encoding, header and skip-line settings from the wizard page named "Text".
 */
package com.alvator.wizard.datasource.text;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.text.SeparatedTextDataDefinition;
import com.alvator.data2.datasource.text.TextDataDefinition;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextSeparatorPage extends TextDefinitionPage {
    /**
     * Set once setVisible(true) has loaded stored values into the controls, so later showings do
     * not overwrite the user's edits, and doFinish knows whether there is anything to store.
     */
    private boolean m_Initialized;
    private JRadioButton m_Tab;
    private JRadioButton m_Semicolon;
    private JRadioButton m_Comma;
    private JRadioButton m_Space;
    private JRadioButton m_Other;
    private JTextField m_Separator;
    private JComboBox m_Qualifier;
    private JButton m_Infer;

    public TextSeparatorPage() {
        super("Text-Separator", "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.TextSeparatorPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    /**
     * Checks the four fixed radio buttons in order; when none is selected (the "other" case) it
     * takes the first character of the text field, and an empty field falls back to a space, so
     * "other" with blank text gives ' ', the same as choosing space.
     */
    public char getSeparator() {
        if (m_Tab.isSelected())
            return '\t';
        if (m_Semicolon.isSelected())
            return ';';
        if (m_Comma.isSelected())
            return ',';
        if (m_Space.isSelected())
            return ' ';
        String text = m_Separator.getText();
        if (text.length() > 0)
            return text.charAt(0);
        return ' ';
    }

    /**
     * Index 0 is the empty entry of QUALIFIER_NAMES and means no qualifier, returned as '\0';
     * otherwise the selected or typed item is trimmed and its first character used, e.g. index 1
     * gives '"', and typed blanks give '\0'.
     */
    public char getQualifier() {
        if (m_Qualifier.getSelectedIndex() == 0)
            return '\0';
        String text = String.valueOf(m_Qualifier.getSelectedItem()).trim();
        if (text.length() > 0)
            return text.charAt(0);
        return '\0';
    }

    @Override
    public TextDataDefinition getTextDataDefinition() {
        // Builds a new definition from the current controls on every call; the data source's own
        // definition is not read or changed here.
        char sep = getSeparator();
        char qual = getQualifier();
        SeparatedTextDataDefinition def = new SeparatedTextDataDefinition(sep, qual);
        return def;
    }

    @Override
    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        addLabel("separator");
        addLabel("qualifier");

        // Delimiter radio buttons.

        m_Component.add(buildSeparators());

        // Text qualifier combo box.

        m_Qualifier = SwingFactory.newComboBox("qualifier", QUALIFIER_NAMES);
        // The combo's editor gets a SingleCharDocument, so whatever is typed is cut to one
        // character; the cast assumes the editor component is a JTextField.
        JTextField editor = (JTextField) m_Qualifier.getEditor().getEditorComponent();
        editor.setDocument(new SingleCharDocument());
        // Editable so a qualifier outside the list can be typed; getQualifier reads it through
        // getSelectedItem.
        m_Qualifier.setEditable(true);
        Dimension size = m_Qualifier.getPreferredSize();
        // Width is fixed at 50 pixels while the preferred height is kept.
        m_Qualifier.setPreferredSize(new Dimension(50, size.height));
        m_Component.add(m_Qualifier);

        // Infer button.

        m_Infer = SwingFactory.newButton("infer");
        // The button is wired through CodeBlock to this page's public infer method.
        m_Infer.addActionListener(new CodeBlock(this, "infer"));
        m_Component.add(m_Infer);

        // Initialize.

        I18N.ENSEMBLE_MAP.injectComponents("DS.TextSeparatorPage.", m_Component);
        // Must run after every named component has been added, because the layout constraints look
        // components up by name.
        positionComponents();
    }

    /**
     * All five buttons share one ButtonGroup, so exactly one separator choice is active; the
     * two-column text field after "other" holds a custom character, and the box is named
     * "separator" for the layout.
     */
    private Box buildSeparators() {
        // Construct components.

        m_Tab = SwingFactory.newRadioButton("tab");
        m_Semicolon = SwingFactory.newRadioButton("semicolon");
        m_Comma = SwingFactory.newRadioButton("comma");
        m_Space = SwingFactory.newRadioButton("space");
        m_Other = SwingFactory.newRadioButton("other");

        ButtonGroup group = new ButtonGroup();
        group.add(m_Tab);
        group.add(m_Semicolon);
        group.add(m_Comma);
        group.add(m_Space);
        group.add(m_Other);

        m_Separator = new JTextField(2);
        // Tab is the default until setVisible loads the stored separator.
        m_Tab.setSelected(true);

        // Construct layout.

        Box box = new MyBox();
        box.setName("separator");
        box.add(m_Tab);
        box.add(m_Semicolon);
        box.add(m_Comma);
        box.add(m_Space);
        box.add(m_Other);
        box.add(m_Separator);
        box.add(Box.createHorizontalGlue());

        return box;
    }

    /**
     * Separator box goes at the top, 10 pixels right of both labels and stretched to the right
     * edge; the qualifier combo sits under it, the infer button is centred below it, and the
     * schema panel fills the rest below both infer and qualifier.
     */
    private void positionComponents() {
        m_Layout.stickTop("separator");
        m_Layout.putRight("separator", "separator-label,qualifier-label", 10);
        m_Layout.stickRight("separator");
        m_Layout.alignBelow("qualifier", "separator");
        m_Layout.putBelow("infer", "separator");
        m_Layout.hCenter("infer");
        m_Layout.putBelow("schema-panel", "infer,qualifier", 10);
        m_Layout.stickLeft("schema-panel");
        m_Layout.stickRight("schema-panel");
        m_Layout.stickBottom("schema-panel");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Initialize values.

        if (visible && !m_Initialized) {
            // Runs only on the first showing; a data source without a separated definition gets a
            // default SeparatedTextDataDefinition here only to read its defaults, and it is not
            // stored on the data source.
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            TextDataSource ds = (TextDataSource) wizard.getDataSource();
            TextDataDefinition def = ds.getTextDataDefinition();

            // Initialize the def if necessary.

            if (!(def instanceof SeparatedTextDataDefinition))
                def = new SeparatedTextDataDefinition();

            // Initialize the delimiter.

            char sep = ((SeparatedTextDataDefinition) def).getSeparator();
            // Separators other than tab, space, comma and semicolon select "other" and go into the
            // text field, e.g. '|' selects other with text "|".
            switch (sep) {
            case '\t':
                m_Tab.setSelected(true);
                break;
            case ' ':
                m_Space.setSelected(true);
                break;
            case ',':
                m_Comma.setSelected(true);
                break;
            case ';':
                m_Semicolon.setSelected(true);
                break;
            default:
                m_Other.setSelected(true);
                m_Separator.setText(String.valueOf(sep));
                break;
            }

            // Initialize the default qualifier.

            char qual = ((SeparatedTextDataDefinition) def).getQualifier();
            // '\0' means no qualifier and selects the empty first entry; any other char is
            // selected as a one-character string.
            if (qual == '\0')
                m_Qualifier.setSelectedIndex(0);
            else
                m_Qualifier.setSelectedItem(String.valueOf(qual));

            m_Initialized = true;
        }

        // Enablement is refreshed on every showing, not only the first.
        if (visible)
            checkEnabled();
    }

    @Override
    public IWizardPage getNextPage() {
        // Offer to infer the schema if none is defined.

        DataSchema dsSchema = m_SchemaPanel.getSchema();
        // A null or zero-column schema prompts for inference; on yes the page runs infer and
        // returns itself so the user stays to review the result, on no the wizard moves to
        // m_NextPage.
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

    @Override
    public void doFinish() {
        // Store values if this page was initialized (otherwise, the user did not
        // change values on the page).

        if (m_Initialized) {
            // Let the base class change data source options.

            super.doFinish();

            // Personalize the delimiter.

            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            TextDataSource ds = (TextDataSource) wizard.getDataSource();
            TextDataDefinition def = ds.getTextDataDefinition();

            // Tracks whether anything differs from the stored definition, so the data source is
            // marked dirty only on a real change.
            boolean changed = false;

            // Replace the data definition if it is not a separated one.  Apply new
            // values if they differ from old ones.  Mark the data source dirty if
            // anything changed.

            if (!(def instanceof SeparatedTextDataDefinition)) {
                // Replacing a non-separated definition counts as a change even when the chosen
                // values match the new defaults.
                def = new SeparatedTextDataDefinition();
                ds.setTextDataDefinition(def);
                changed = true;
            }

            SeparatedTextDataDefinition sdef = (SeparatedTextDataDefinition) def;
            char separator = getSeparator();
            // Each value is compared before setting, so finishing without edits leaves the dirty
            // flag alone.
            if (separator != sdef.getSeparator()) {
                sdef.setSeparator(separator);
                changed = true;
            }
            char qualifier = getQualifier();
            if (qualifier != sdef.getQualifier()) {
                sdef.setQualifier(qualifier);
                changed = true;
            }
            if (changed)
                ds.setDirty(true);
        }
    }

    /**
     * Builds a separate TextDataSource from the Text page's settings plus this page's separator
     * and qualifier, so the wizard's own data source is not touched; the inferred schema goes only
     * into the schema panel, and any exception is reported through Elixir.error and leaves the
     * panel unchanged.
     */
    public void infer() {
        TextPage textPage = (TextPage) m_Wizard.getPage("Text");

        TextDataSource ds = new TextDataSource();

        try {
            // Transfer details from the TextPage to this data source.

            ds.setURL(textPage.getFilename());
            ds.setEncoding(textPage.getEncoding());
            ds.setFirstLineHeader(textPage.isFirstLineHeader());
            ds.setSkipLines(textPage.getSkipLines());

            // Transfer details from this page to this data source.

            SeparatedTextDataDefinition def = new SeparatedTextDataDefinition();
            def.setQualifier(getQualifier());
            def.setSeparator(getSeparator());
            ds.setTextDataDefinition(def);

            // If the datasource defines parameters then the user will be
            // prompted to supply them.  Otherwise we just perform inference.

            List<Parameter> params = ds.getParameters();
            boolean cancelled = false;
            Map<String, String> values = null;
            // With no parameters the user is not prompted; a dialog that does not finish sets
            // cancelled and skips inference.
            if (ParameterUtil.getParamCount(params) > 0) {
                ParameterUI ui = new ParameterUI(params, null);
                ElixirFrame frame = Elixir.get(ElixirFrame.class);
                frame.showWizard(ui);
                if (ui.isFinished()) {
                    values = new HashMap<String, String>();
                    ui.populateProperties(values);
                }
                else
                    cancelled = true;
            }
            if (!cancelled) {
                DefaultPushContext cxt = new DefaultPushContext();
                // values stays null when there were no parameters, so the context keeps its own
                // defaults.
                if (values != null)
                    cxt.setParameters(values);

                DataSchema schema = ds.inferSchema(cxt);
                m_SchemaPanel.setSchema(schema);
            }
        }
        catch (Exception ex) {
            Elixir.error(I18N.ENSEMBLE.getString("TextSeparatorPage.INFERENCE_ERROR"), ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.ui.wizard.IWizardPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {
        // Always complete; an empty schema is handled in getNextPage by offering inference rather
        // than blocking.
        return true;
    }

    // Private classes.

    private static final String[] QUALIFIER_NAMES = { "", "\"", "'", "`" };

    /**
     * Horizontal box whose setEnabled also hands the state to SwingUtil.setEnabled for the box's
     * contents.
     */
    private static class MyBox extends Box {
        public MyBox() {
            super(BoxLayout.X_AXIS);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            SwingUtil.setEnabled(this, enabled);
        }
    }

    /**
     * A non-empty insert clears the document and keeps only the first inserted character at offset
     * 0, whatever offset was given; empty inserts are ignored. Example: typing "'" then "x" leaves
     * "x", and pasting "ab" leaves "a".
     */
    private static class SingleCharDocument extends PlainDocument {
        @Override
        public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
            if (text.length() > 0) {
                remove(0, getLength());
                super.insertString(0, text.substring(0, 1), attrs);
            }
        }
    }
}
