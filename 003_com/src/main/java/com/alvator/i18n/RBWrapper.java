/*
 * getWrappedBundle loads a named bundle through the thread's context class loader, for the default
 * locale or a given one, and returns it unchanged. An RBWrapper instance forwards key listing and
 * lookups to the PropertyResourceBundle it was built with.
 */
package com.alvator.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class RBWrapper extends ResourceBundle
{
    private static final boolean TEST_I18N = false;
    /**
     * ResourceBundleLookup strips this prefix from the start of bundle values before using them.
     */
    public static final String PREFIX = "\u00A7";
    
    public static ResourceBundle getWrappedBundle(String name) throws MissingResourceException
    {
        Locale locale = Locale.getDefault();
        return  getWrappedBundle(name,locale);
    }
    public static ResourceBundle getWrappedBundle(String name,
            Locale locale) throws MissingResourceException
    {
        // These checks run only when assertions are enabled.
        assert locale != null;
        assert name != null;
        
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        
        ResourceBundle rb = ResourceBundle.getBundle(name, locale, cl);
        
        return rb;
    }
    
    private final PropertyResourceBundle m_RB; 
    
    public RBWrapper(ResourceBundle rb)
    {
        // The cast throws ClassCastException unless rb is a PropertyResourceBundle.
        m_RB = (PropertyResourceBundle)rb;
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return m_RB.getKeys();
    }

    @Override
    protected Object handleGetObject(String key)
    {
        // A missing key returns null here, which lets ResourceBundle.getObject try parent bundles
        // and then throw MissingResourceException.
        Object ret = m_RB.handleGetObject(key);
        
        return ret;
    }

}
