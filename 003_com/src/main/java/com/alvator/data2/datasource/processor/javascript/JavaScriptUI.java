/*
 * Describes the JavaScript processor to the wizard: a localized name, path and description from
 * the ENSEMBLE bundle, the type "JavaScript" that JavaScriptProcessor.getType also returns, a
 * fresh JavaScriptNode as default, and two pages.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptUI implements IProcessorUI
{
    /**
     * The same two page instances are handed out on every getWizardPages call, so what was entered
     * on them carries over between calls.
     */
    private JSScriptsPage   m_Page1 = new JSScriptsPage();
    private JSSchemaPage    m_Page2 = new JSSchemaPage();
    
    public              JavaScriptUI()
    {
    }
    @Override
    public String       getName() 
    {
        return I18N.ENSEMBLE.getString("JavaScriptProcessor.NAME");
    }
    @Override
    public String       toString()
    {
        return getName();
    }
    @Override
    public String       getPath() 
    {
        return I18N.ENSEMBLE.getString("JavaScriptProcessor.PATH");
    }
    @Override
    public String       getType() 
    {
        return "JavaScript";
    }
    @Override
    public String       getDescription() 
    {
        return I18N.ENSEMBLE.getString("JavaScriptProcessor.DESCRIPTION");
    }
    @Override
    public List<IWizardPage> getWizardPages()
    {
        // A new list each call, with the scripts page first and the schema page second.
        List<IWizardPage>   ret = new ArrayList<>();
        
        ret.add(m_Page1);
        ret.add(m_Page2);
        return ret;
    }
    @Override
    public ProcessorNode getDefaultNode()
    {
        return new JavaScriptNode();
    }    
}
