/*
 * Wraps the number of pages placed on each sheet, defaulting to 1, and adds it to a request as a
 * NumberUp attribute.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.NumberUp;

public class PrintNumberUp extends PrintAttribute
{
    public static final String NAME = "NumberUp";

    public PrintNumberUp () { }

    public PrintNumberUp (final int value)
    {
        m_No = value;
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // NumberUp rejects values below 1, so m_No must be at least 1 when this runs.
        set.add (new NumberUp (m_No));
    }

    public String getName ()
    {
        return NAME;
    }

    public void setValue (final String value)
    {
        // Non-integer or null text leaves the previous value in place.
        try { m_No = Integer.parseInt (value); }
        catch (NumberFormatException nfe) { }
    }

    public String getValue ()
    {
        return String.valueOf (m_No);
    }

    public String getValueKey ()
    {
        return null;
    }

    /********* PRIVATE ********/

    private int m_No = 1;
}
