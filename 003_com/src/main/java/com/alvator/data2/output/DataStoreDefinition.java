/*
 * Holds a data store's name, prefix, data listener name and wizard page names exactly as given to
 * the constructor. The class has no setters, and getWizardPageNames returns the same array
 * reference it was given.
 */
package com.alvator.data2.output;

public class DataStoreDefinition
{
    public DataStoreDefinition(String name, String prefix, String dataListener, String[] wizardPageNames) {
        m_Name = name;
        m_Prefix = prefix;
        m_DataListener = dataListener;
        m_WizardPages = wizardPageNames;
    }

    public String getName() {
        return m_Name;
    }

    public String getPrefix() {
        return m_Prefix;
    }

    public String getDataListener() {
        return m_DataListener;
    }
    
    public String[] getWizardPageNames() {
        return m_WizardPages;
    }

    private String m_Name;
    private String m_Prefix;
    private String m_DataListener;
    private String[] m_WizardPages;
}
