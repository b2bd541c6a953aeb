/*
 * Resolves a substitution variable through a chain of sources. It tries the bundle value first,
 * with a leading RBWrapper.PREFIX removed. If that fails it uses a system property, and finally
 * the variable name itself.
 */
package com.alvator.i18n;

import com.alvator.util.VariableSubstitution;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleLookup
    implements
        VariableSubstitution.ICallback
{
    private ResourceBundle m_ResourceBundle;
    
    public ResourceBundleLookup(ResourceBundle rb)
    {
        m_ResourceBundle = rb;
    }

    @Override
    public String getValue(String variable)
    {
        String s;
        try
        {
            s = m_ResourceBundle.getString(variable);
        }
        catch (MissingResourceException e)
        {
            s = null;
        }
        // For example, PREFIX + "x" resolves to "x".
        if ( s != null && s.startsWith(RBWrapper.PREFIX))
        {
            s = s.substring(RBWrapper.PREFIX.length());
        }
        if ( s == null )
            s = System.getProperty(variable);
        // When no source has a value, the name is returned as is, so a non-null variable never
        // resolves to null.
        if ( s == null )
            s = variable;
        return s;
    }
}
