/*
 * Carries a job name string and adds it to a request as a JobName in the default locale.
 */
package com.alvator.print.attributes;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

public class PrintJobName extends PrintAttribute
{
    public static final String NAME = "JobName";

    public PrintJobName () { }

    public PrintJobName (final String s)
    {
        m_Value = s;
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // JobName rejects a null name, so the name must be set before this runs; the default
        // locale is read again at each call.
        set.add (new JobName (m_Value, Locale.getDefault ()));
    }

    public String getName ()
    {
        return NAME;
    }

    public void setValue (final String value)
    {
        m_Value = value;
    }

    public String getValue ()
    {
        return m_Value;
    }

    public String getValueKey ()
    {
        return null;
    }

    /********* PRIVATE ********/

    private String m_Value;
}
