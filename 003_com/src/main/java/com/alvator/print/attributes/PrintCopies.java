/*
 * Wraps the number of copies as an int, defaulting to 1, and adds it to a request as a Copies
 * attribute.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

public class PrintCopies extends PrintAttribute
{
    public static final String NAME = "Copies";

    public PrintCopies () { }

    public PrintCopies (final int copies)
    {
        m_Copies = copies;
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // Copies rejects values below 1 with IllegalArgumentException, so m_Copies must be at
        // least 1 when this runs.
        set.add (new Copies (m_Copies));
    }

    public String getName ()
    {
        return NAME;
    }

    public void setValue (final String value)
    {
        // Text that is not an integer, or null, leaves the previous count: "3" sets 3, while
        // "three" keeps the old value.
        try { m_Copies = Integer.parseInt (value); }
        catch (NumberFormatException nfe) { }
    }

    public String getValue ()
    {
        return String.valueOf (m_Copies);
    }

    public String getValueKey ()
    {
        return null;
    }

    /********* PRIVATE ********/

    private int m_Copies = 1;
}
