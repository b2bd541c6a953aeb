/*
 * Describes the map-field processor to the wizard: localized name, description and path, the type
 * "MapField" shared with MapFieldPage and MapFieldProcessor, an empty default node, and the two
 * wizard pages.
 */
package com.alvator.data2.datasource.processor.map;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

public class MapFieldUI implements IProcessorUI
{

    public MapFieldUI()
    {
        
    }
    
    @Override
    public String getDescription() 
    {
        return I18N.ENSEMBLE.getString("MapField.DESCRIPTION");
    }

    @Override
    public String getName() 
    {
        return I18N.ENSEMBLE.getString("MapField.NAME");
    }

    @Override
    public String getPath() 
    {
        return I18N.ENSEMBLE.getString("MapField.PATH");
    }

    @Override
    public String getType()
    {
        return MapFieldPage.NAME;
    }

    @Override
    public List<IWizardPage> getWizardPages() 
    {        
        List<IWizardPage> ret = new ArrayList<IWizardPage>();
        // List order sets page order, mapping page before infer-schema page; the same two page
        // instances are returned on every call, so their state persists between calls.
        ret.add(m_Page1);
        ret.add(m_Page2);
        return ret;
    }
    
    @Override
    public ProcessorNode getDefaultNode()
    {
        return new MapFieldNode();
    }

    @Override
    public String toString()
    {
        return getName();
    }
    
    private MapFieldPage m_Page1 = new MapFieldPage();
    private InferSchemaPage m_Page2 = new InferSchemaPage();
}
