/*
 * Wizard page for text sources whose fields are fixed-width columns. The schema panel is a
 * FixedWidthDataSchemaPanel that holds both the schema and the column widths. On first display the
 * widths are loaded from the source's definition, or from a new FixedWidthTextDataDefinition when
 * the source uses another kind. doFinish writes the widths back, replacing the definition if
 * needed, and marks the source dirty only when something actually changed.
 */
package com.alvator.wizard.datasource.text;

import com.alvator.data2.datasource.text.FixedWidthTextDataDefinition;
import com.alvator.data2.datasource.text.TextDataDefinition;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.FixedWidthDataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

/**
 * The fixed width text definition page.
 */
public class TextFixedWidthPage extends TextDefinitionPage
{
    public TextFixedWidthPage() 
    {
        // Names this page "Text-FixedWidth" and the following page "Security".
        super("Text-FixedWidth", "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.TextFixedWidthPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }
    
    @Override
    public TextDataDefinition getTextDataDefinition()
    {
        // The cast holds because newDataSchemaPanel below always builds a
        // FixedWidthDataSchemaPanel.
        int widths[] = ((FixedWidthDataSchemaPanel) m_SchemaPanel).getWidths();
        return new FixedWidthTextDataDefinition(widths);
    }

    @Override
    public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);
        // The schema panel is pinned to the page on all four sides, so it fills the page.
        m_Layout.stickTop("schema-panel");
        m_Layout.stickLeft("schema-panel");
        m_Layout.stickRight("schema-panel");
        m_Layout.stickBottom("schema-panel");
    }

    @Override
    public void setVisible(boolean b)
    {
        // The base call loads the schema first, then the widths are applied to the same panel.
        super.setVisible(b);

        if (b && !m_Initialized)
        {
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            TextDataSource ds = (TextDataSource) wizard.getDataSource();
            TextDataDefinition def = ds.getTextDataDefinition();
            // A source still holding another kind of definition gets the default widths of a new
            // fixed-width definition for display; it is not stored here.
            if (!(def instanceof FixedWidthTextDataDefinition))
            {
                def = new FixedWidthTextDataDefinition();
            }
            int x[] = ((FixedWidthTextDataDefinition) def).getWidths();
            ((FixedWidthDataSchemaPanel) m_SchemaPanel).setWidths(x);
            m_Initialized = true;
        }
        // Enablement is rechecked on every showing, not only the first.
        if (b) checkEnabled();
    }

    @Override
    public void doFinish()
    {
        // If the page was never shown the panel was never loaded, so nothing is written back.
        if (m_Initialized)
        {
            super.doFinish();
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            TextDataSource ds = (TextDataSource) wizard.getDataSource();
            TextDataDefinition def = ds.getTextDataDefinition();
            // Tracks whether either the definition type or the widths changed, so setDirty is
            // called at most once and only when needed.
            boolean changed = false;
            if (!(def instanceof FixedWidthTextDataDefinition))
            {
                def = new FixedWidthTextDataDefinition();
                ds.setTextDataDefinition(def);
                changed = true;
            }

            int widths[] = ((FixedWidthDataSchemaPanel) m_SchemaPanel).getWidths();
            int oldWidths[] = ((FixedWidthTextDataDefinition) def).getWidths();
            // Widths are compared element by element rather than by array reference, so an
            // unchanged copy does not mark the source dirty.
            if (changed(widths, oldWidths))
            {
                ((FixedWidthTextDataDefinition) def).setWidths(widths);
                changed = true;
            }
            if (changed)
            {
                ds.setDirty(true);
            }
        }
    }
    
    /**
     * Returns true when lengths differ or any position differs; for example {5,10} against
     * {5,10,3} differs by length, and {5,10} against {5,12} differs at index 1.
     */
    private boolean changed(int[] widths, int[] oldWidths)
    {
        if (widths.length != oldWidths.length) return true;
        for(int i=0; i < widths.length; ++i)
        {
            if (widths[i] != oldWidths[i]) return true;
        }
        return false;
    }
    
    @Override
    protected DataSchemaPanel newDataSchemaPanel()
    {
        return new FixedWidthDataSchemaPanel();
    }

    @Override
    public boolean isPageComplete()
    {
        // The page never blocks the wizard, as any set of widths is accepted.
        return true;
    }

    /**
     * Separate from the base class's private flag of the same name; this one guards the width
     * loading only.
     */
    private boolean m_Initialized;
}
