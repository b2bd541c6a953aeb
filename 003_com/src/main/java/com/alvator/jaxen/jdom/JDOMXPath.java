package com.alvator.jaxen.jdom;

import java.lang.reflect.Constructor;

import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;
import org.jaxen.Navigator;

/**
 * A jaxen XPath over JDOM 2 nodes. Jaxen's own JDOM navigator reads JDOM 1 only; the JDOM 2
 * navigator that JDOM 2 ships for its jaxen binding is not public, so it is made here by name.
 */
public class JDOMXPath extends BaseXPath
{
    public JDOMXPath(String xpathExpr) throws JaxenException
    {
        super(xpathExpr, newNavigator());
    }

    private static Navigator newNavigator() throws JaxenException
    {
        try
        {
            Constructor<?> c = Class.forName("org.jdom2.xpath.jaxen.JDOM2Navigator").getDeclaredConstructor();
            c.setAccessible(true);
            return (Navigator) c.newInstance();
        }
        catch (Exception ex)
        {
            throw new JaxenException(ex);
        }
    }
}
