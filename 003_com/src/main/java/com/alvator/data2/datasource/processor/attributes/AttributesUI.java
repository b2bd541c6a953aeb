/*
 * Registers the Attributes processor with the processor wizard by supplying localized labels, the
 * type string that matches AttributesProcessor, one AttributesPage, and an empty AttributesNode as
 * the default.
 */
package com.alvator.data2.datasource.processor.attributes;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

public class AttributesUI implements IProcessorUI
{
    @Override
    public String getName()
    {
        return I18N.ENSEMBLE.getString("AttributesUI.NAME");
    }

    @Override
    public String getPath()
    {
        return I18N.ENSEMBLE.getString("AttributesUI.PATH");
    }
    
    @Override
    public String toString()
    {
        return getName();
    }
    
    @Override
    public String getDescription()
    {
        return I18N.ENSEMBLE.getString("AttributesUI.DESCRIPTION");
    }

    @Override
    public String getType()
    {
        return "Attributes";
    }
    
    @Override
    public List<IWizardPage> getWizardPages()
    {
        List<IWizardPage> pages = new ArrayList<>();
        // Each call returns a new list that holds the same page instance, so the page and its
        // state are shared across calls.
        pages.add(m_Page);
        return pages;
    }

    @Override
    public ProcessorNode getDefaultNode()
    {
        return new AttributesNode();
    }

    private AttributesPage m_Page = new AttributesPage();

}
