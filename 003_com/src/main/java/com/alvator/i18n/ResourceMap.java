package com.alvator.i18n;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A bundle with a parent map for the keys it lacks, which sets text properties from keys
 * "&lt;name&gt;.&lt;property&gt;": "DS.XBasePage.title" calls setTitle on the page that
 * injectObject is given with "DS.XBasePage", and "MapWizard.name.text" calls setText on the
 * component named "name" when injectComponents is given "MapWizard.".
 */
public class ResourceMap
{
    public ResourceMap(ResourceMap parent, ResourceBundle bundle)
    {
        m_Parent = parent;
        m_Bundle = bundle;
    }

    /**
     * The value from this bundle, else from the parents, else null.
     */
    public String getString(String key)
    {
        try
        {
            return m_Bundle.getString(key);
        }
        catch (MissingResourceException ex)
        {
            return m_Parent != null ? m_Parent.getString(key) : null;
        }
    }

    /**
     * Calls each public one-String setter of target whose key name + "." + property has a value.
     * The parent argument is not used.
     */
    public void injectObject(Object parent, Object target, String name)
    {
        for (Method m : target.getClass().getMethods())
        {
            String mn = m.getName();
            if (mn.length() < 4 || !mn.startsWith("set") || m.getParameterTypes().length != 1
                || m.getParameterTypes()[0] != String.class)
                continue;
            String value = getString(name + "." + Character.toLowerCase(mn.charAt(3)) + mn.substring(4));
            if (value == null)
                continue;
            try
            {
                m.invoke(target, value);
            }
            catch (Exception ex)
            {
                m_Log.warn("Can't inject " + name + " into " + mn + ": " + ex);
            }
        }
    }

    /**
     * Injects every named component inside the container (at any depth) under prefix + its name.
     */
    public void injectComponents(String prefix, Container container)
    {
        for (Component c : container.getComponents())
        {
            if (c.getName() != null)
                injectObject(container, c, prefix + c.getName());
            if (c instanceof Container)
                injectComponents(prefix, (Container) c);
        }
    }

    private final ResourceMap m_Parent;
    private final ResourceBundle m_Bundle;

    private static final Logger m_Log = Logger.getLogger(ResourceMap.class);
}
