/*
 * Definition page for text sources parsed by a regular expression: the main pattern splits records
 * into fields, and start and stop patterns are stored with it in a RegExpTextDataDefinition. The
 * fields are loaded from the data source on first showing, rechecked through patternChanged and
 * regExpOk, and written back by doFinish, which TextPage calls after its own values. infer builds
 * a string-column schema from the pattern's capturing groups, and getNextPage offers to run it
 * when the schema is empty. Each design method opens a modal designer on one field, using the file
 * URL from TextPage.
 */
package com.alvator.wizard.datasource.text;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.datasource.text.RegExpTextDataDefinition;
import com.alvator.data2.datasource.text.TextDataDefinition;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.RegExpField;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardContainer;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class TextRegExpPage extends TextDefinitionPage implements RegExpField.Listener {
    public TextRegExpPage() {
        // Registers as "Text-RegExp", the third entry of TextPage.NEXT, which is how TextPage
        // routes to this page.
        super("Text-RegExp", "Security");

        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.TextRegExpPage");

        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

	public String getRegExp() {
		return m_RegExp.getText();
	}

    public String getStartExp() {
        return m_StartExp.getText();
    }

    public String getStopExp() {
        return m_StopExp.getText();
    }

    /**
     * Builds a new definition from the current field texts on each call, without touching the data
     * source.
     */
    public TextDataDefinition getTextDataDefinition() {
        return new RegExpTextDataDefinition(getRegExp(), getStartExp(), getStopExp());
    }

    /**
     * Each pattern field reports changes to patternChanged and opens its own designer on action.
     * The CodeBlock strings must match the method names design, designStart, designStop and infer.
     */
    public void setWizard(IWizard wiz) {
        super.setWizard(wiz);

        addLabel("regexp");
        addLabel("startexp");
        addLabel("stopexp");

        m_RegExp = new RegExpField("regexp");
        m_RegExp.addListener(this);
        m_RegExp.addActionListener(new CodeBlock(this, "design"));
        m_Component.add(m_RegExp);

        m_StartExp = new RegExpField("startexp");
        m_StartExp.addListener(this);
        m_StartExp.addActionListener(new CodeBlock(this, "designStart"));
        m_Component.add(m_StartExp);

        m_StopExp = new RegExpField("stopexp");
        m_StopExp.addListener(this);
        m_StopExp.addActionListener(new CodeBlock(this, "designStop"));
        m_Component.add(m_StopExp);

        m_Infer = SwingFactory.newButton("infer");
        m_Infer.addActionListener(new CodeBlock(this, "infer"));
        m_Component.add(m_Infer);

        I18N.ENSEMBLE_MAP.injectComponents("DS.TextRegExpPage.", m_Component);

        positionComponents();
    }

    private void positionComponents() {
        m_Layout.stickTop("regexp");
        m_Layout.putRight("regexp", "regexp-label,startexp-label,stopexp-label", 10);
        m_Layout.stickRight("regexp");
        m_Layout.alignBelow("startexp", "regexp");
        m_Layout.stickRight("startexp");
        m_Layout.alignBelow("stopexp", "startexp");
        m_Layout.stickRight("stopexp");

        m_Layout.putBelow("infer", "stopexp", 5);
        m_Layout.hCenter("infer");

        // The schema panel fills the space below the infer button out to the page edges.
        m_Layout.putBelow("schema-panel", "infer", 5);
        m_Layout.stickLeft("schema-panel");
        m_Layout.stickRight("schema-panel");
        m_Layout.stickBottom("schema-panel");
    }

    /**
     * On first showing the stored patterns go into the fields. A source whose definition has
     * another format gets the defaults of a fresh RegExpTextDataDefinition, which is not attached
     * to the source until doFinish.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible && !m_Initialized) {
            IDataSourceWizard wiz = (IDataSourceWizard)m_Wizard;
            TextDataSource ds = (TextDataSource)wiz.getDataSource();
            TextDataDefinition def = ds.getTextDataDefinition();
            if (!(def instanceof RegExpTextDataDefinition)) {
                def = new RegExpTextDataDefinition();
            }
            RegExpTextDataDefinition rdef = (RegExpTextDataDefinition)def;
            m_RegExp.setText(rdef.getPattern());
            m_StartExp.setText(rdef.getStartPattern());
            m_StopExp.setText(rdef.getStopPattern());

            m_Initialized = true;
        }

        if (visible) {
            checkEnabled();
        }
    }

    /**
     * A missing or column-less schema triggers an offer to infer one. Yes fills the schema and
     * returns this page instead of the next one. No moves on with the empty schema.
     */
    public IWizardPage getNextPage() {
        DataSchema dsSchema = m_SchemaPanel.getSchema();
        if (dsSchema == null || dsSchema.getColumnCount() == 0) {
            String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
            String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");
            if (JOptionPane.showConfirmDialog(
                    m_Component,
                    message,
                    title,
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                infer();

                return this;
            }
        }

        return m_Wizard.getPage(m_NextPage);
    }

    /**
     * Does nothing if the page was never shown, so neither the superclass values nor the patterns
     * are written. Otherwise a definition of another type is replaced by a new regexp one, which
     * alone counts as a change. Each pattern is written only when it differs.
     */
    public void doFinish() {
        if (m_Initialized) {
            super.doFinish();

            IDataSourceWizard wiz = (IDataSourceWizard)m_Wizard;
            TextDataSource ds = (TextDataSource)wiz.getDataSource();
            TextDataDefinition def = ds.getTextDataDefinition();
            boolean changed = false;
            if (!(def instanceof RegExpTextDataDefinition)) {
                def = new RegExpTextDataDefinition();
                ds.setTextDataDefinition(def);
                changed = true;
            }

            RegExpTextDataDefinition rdef = (RegExpTextDataDefinition)def;
            String pat = m_RegExp.getText();
            if (!pat.equals(rdef.getPattern())) {
                rdef.setPattern(pat);
                changed = true;
            }

            String start = m_StartExp.getText();
            if (!start.equals(rdef.getStartPattern())) {
                rdef.setStartPattern(start);
                changed = true;
            }

            String stop = m_StopExp.getText();
            if (!stop.equals(rdef.getStopPattern())) {
                rdef.setStopPattern(stop);
                changed = true;
            }

            if (changed) {
                ds.setDirty(true);
            }
        }
    }

    public void infer() {
        // One string column per capturing group of the pattern, with its ${...} defaults filled in
        Pattern pattern;
        // On a syntax error only the first line of the exception message becomes the page error,
        // and the schema is left as it was.
        try {
            pattern = Pattern.compile(ArgumentMap.getDefaultString(m_RegExp.getText()));
        } catch (PatternSyntaxException ex) {
            m_Error = ex.getMessage().split("\n")[0];
            m_Wizard.getContainer().updateMessage();

            return;
        }
        // groupCount depends only on the pattern, so an empty input is enough. Example:
        // (\d+);(\w+) has two groups and gives Field1 and Field2; a (?:...) group is not counted.
        Matcher matcher = pattern.matcher("");
        int count = matcher.groupCount();

        String[] cols = new String[count];
        DataType[] types = new DataType[count];
        for (int i = 0; i < count; i++) {
            cols[i] = "Field" + (i + 1);
            types[i] = DataType.STRING;
        }

        m_SchemaPanel.setSchema(new DataSchema(true, cols, types));
    }

    /**
     * Opens the designer modally on the main pattern, with the TextPage file URL as its source;
     * the field is replaced only when the dialog ends with OK. designStart and designStop do the
     * same for the other two fields.
     */
    public void design() {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        RegExpDesigner dlg = new RegExpDesigner(frame.getFrame());
        dlg.setRegExp(m_RegExp.getText());
        TextPage page = (TextPage)m_Wizard.getPage(TextPage.PAGE_NAME);
        dlg.setURL(page.getURL());

        frame.showModal(dlg);
        if (dlg.isOk()) {
            m_RegExp.setText(dlg.getRegExp());
        }
    }

    public void designStart() {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        RegExpDesigner dlg = new RegExpDesigner(frame.getFrame());
        dlg.setRegExp(m_StartExp.getText());
        TextPage page = (TextPage)m_Wizard.getPage(TextPage.PAGE_NAME);
        dlg.setURL(page.getURL());

        frame.showModal(dlg);
        if (dlg.isOk()) {
            m_StartExp.setText(dlg.getRegExp());
        }

    }

    public void designStop() {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        RegExpDesigner dlg = new RegExpDesigner(frame.getFrame());
        dlg.setRegExp(m_StopExp.getText());
        TextPage page = (TextPage)m_Wizard.getPage(TextPage.PAGE_NAME);
        dlg.setURL(page.getURL());

        frame.showModal(dlg);
        if (dlg.isOk()) {
            m_StopExp.setText(dlg.getRegExp());
        }
    }

	/**
	 * Complete only when the main pattern is non-empty and compiles; the start and stop patterns
	 * are not checked.
	 */
	public boolean isPageComplete() {
        return regExpOk();
    }

    /**
     * Called for any of the three fields; reruns the check to refresh m_Error, then has the
     * container update the message and buttons.
     */
    public void patternChanged(RegExpField field) {
        regExpOk();

        IWizardContainer container = m_Wizard.getContainer();
        container.updateMessage();
        container.updateButtons();
    }

    /**
     * Clears m_Error first, so a corrected pattern drops its old message. An empty pattern returns
     * false with no error text. A bad pattern keeps only the first line of the
     * PatternSyntaxException message, which otherwise goes on to show the pattern and a caret
     * marker.
     */
    protected boolean regExpOk() {
        m_Error = null;
        String text = m_RegExp.getText();
        if (text.length() > 0) {
            text = ArgumentMap.getDefaultString(text);
            try {
                Pattern.compile(text);
            } catch (PatternSyntaxException ex) {
                m_Error = ex.getMessage().split("\n")[0];

                return false;
            }

            return true;
        }

        return false;
    }

	private RegExpField m_RegExp;
    private RegExpField m_StartExp;
    private RegExpField m_StopExp;
    private JButton m_Infer;
	/**
	 * Guards the one-time load in setVisible, and makes doFinish do nothing until the page has
	 * been shown.
	 */
	private boolean m_Initialized;
}
