package com.alvator.data2;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>A push context for pushing data.</p>
 */

public class DefaultPushContext implements PushContext, ArgumentMap.ICallback
{
    ////////////////////////////////////////////////////////////////////////////////
    // Aborted Flag

    synchronized public void abort()
    {
        // Synchronized so an abort set on one thread is seen by isAborted on another.
        m_Aborted = true;
    }

    synchronized public boolean isAborted()
    {
        return m_Aborted;
    }

    /**
     * Indicate the push operation continues.
     */

    public void throb()
    {
    }

    /**
     * Generate a sub-context with a parameter map.
     *
     * @param props a set of properties to add to the parameter map.
     *
     * @return the sub-context
     */

    public PushContext subContext(Map<String,String> props)
    {
        DefaultPushContext ret = new DefaultPushContext();
        // The sub-context stores parameters in the caller's props map itself. Inherited entries
        // and later setParameter, setParameters or resetParameters calls on the sub-context
        // therefore change props. A null props throws NullPointerException below.
        ret.m_Parameters = props;
        // Add all the permanent parameters not being overridden
        for(Map.Entry<String,String> entry: m_Parameters.entrySet()) {
            String key = entry.getKey();
            // Only "elx." keys are inherited, and keys already in props win. For example, parent
            // {elx.user=a, region=b} with props {} gives the child {elx.user=a}.
            if(key.startsWith("elx.") && ! props.containsKey(key))
                ret.setParameter(key, entry.getValue());
        }
        return ret;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parameter Map

    /**
     * Look up a parameter previously stored in this context.
     *
     * @param name the name of the parameter.
     *
     * @return the value, if known, else <code>null</code>.
     */

    public String getParameter(String name)
    {
        return m_Parameters.get(name);
    }

    /**
     * Get the value of a parameter.  Same as {@link #getParameter(String) getParameter(String)}.
     *
     * @param name the name of the parameter.
     * @param type ignored.
     * @return the value, if known, else <code>null</code>.
     */

    public String getValue(String name, String type)
    {
        // The type argument is ignored, so any type yields the same string value.
        return getParameter(name);
    }

    /**
     * Set the value of a parameter.
     *
     * @param name the name of the parameter.
     * @param value the value of the parameter.
     */

    public void setParameter(String name, String value)
    {
        m_Parameters.put(name, value);
    }

    /**
     * Add a map of set of name,value pairs to the set of stored parameters.
     *
     * @param props the set of parameters
     */

    public void setParameters(Map<String,String> props)
    {
        m_Parameters.putAll(props);
    }

    /**
     * Delete all remembered parameters.
     */

    public void resetParameters()
    {
        m_Parameters.clear();
    }

    /**
     * Substitute parameter references in the string with the values of
     * the parameters.
     *
     * @param s the input string
     *
     * @return the substituted string
     */

    public String substitute(String s)
    {
        // This context is the callback that supplies parameter values during substitution.
        return ArgumentMap.substitute(s, this);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Fields

    protected Map<String,String> m_Parameters = new HashMap<String,String>();
    protected DataSourceManager  m_DataSourceManager;
    protected int                m_Use;
    protected boolean            m_Aborted;
}
