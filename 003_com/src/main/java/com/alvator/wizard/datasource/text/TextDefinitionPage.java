/*
 * Shared base for wizard pages that describe how a text data source is laid out and which schema
 * it has. setWizard builds the schema panel through the overridable newDataSchemaPanel, so a
 * subclass decides the panel type. On first display the panel is filled from the data source's
 * schema, and doFinish writes the edited schema back. The casts assume the wizard is an
 * IDataSourceWizard whose data source is a TextDataSource.
 */
package com.alvator.wizard.datasource.text;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.text.TextDataDefinition;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JLabel;

/**
 * Base class for wizard pages that define text data.
 */
public abstract class TextDefinitionPage extends RelativeLayoutWizardPage
{
    /**
     * Null until setWizard runs; every method that uses it depends on that call having happened
     * first.
     */
    protected DataSchemaPanel m_SchemaPanel;

    public TextDefinitionPage(String name, String next)
    {
        super(name, next);
    }

    public abstract TextDataDefinition getTextDataDefinition();

    public DataSchema getSchema(String dateFormat, String timeFormat, String timestampFormat)
    {
        return m_SchemaPanel.getSchema(dateFormat, timeFormat, timestampFormat);
    }

    @Override
     public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);

        // The panel cannot be built in the constructor because the factory method may be
        // overridden by a subclass that needs the wizard set.
        m_SchemaPanel = newDataSchemaPanel();
        m_Component.add("schema-panel", m_SchemaPanel);
    }

    @Override
    public void setVisible(boolean b)
    {
        // The schema is loaded only on the first showing, so edits made on the page survive hiding
        // and showing it again.
        if (b && !m_Initialized)
        {
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            IDataSource ds = wizard.getDataSource();
            m_SchemaPanel.setSchema(ds.getSchema());
            m_Initialized = true;
        }
    }

     public void doFinish()
    {
        // The editor is disposed before reading the schema so that a value still being edited in
        // the panel is not left out of it.
        m_SchemaPanel.disposeEditor();
        IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
        TextDataSource ds = (TextDataSource) wizard.getDataSource();
        DataSchema schema = m_SchemaPanel.getSchema(wizard.getSchemaDateFormat(),
                                 wizard.getSchemaTimeFormat(),
                                 wizard.getSchemaTimestampFormat());
        ds.setSchema(schema);
    }

    /**
     * Factory method: Builds a new data schema panel component for the page.
     *
     * @return new panel.
     */
    protected DataSchemaPanel newDataSchemaPanel()
    {
        return new DataSchemaPanel();
    }

    /**
     * Expects a component registered under name; the label is placed at the left edge and
     * vertically centered against it.
     */
    protected void addLabel(String name)
    {
        String labelName = name + "-label";
        JLabel item = SwingFactory.newLabel(labelName);
        m_Component.add(item);
        m_Layout.stickLeft(labelName);
        m_Layout.vCenter(labelName, name);
    }

    protected void checkEnabled()
    {
        // A secured read-only source disables the whole page and also fixes the schema so it
        // cannot be edited.
        boolean writable = !((IDataSourceWizard) m_Wizard).isSecuredReadOnly();
        SwingUtil.setEnabled(m_Component, writable);
        m_SchemaPanel.setSchemaFixed(!writable);
    }


    private boolean m_Initialized;
}
