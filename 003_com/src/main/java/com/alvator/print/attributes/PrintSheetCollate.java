/*
 * Holds whether copies are collated, defaulting to true, and adds SheetCollate.COLLATED or
 * SheetCollate.UNCOLLATED to a request.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.SheetCollate;

public class PrintSheetCollate extends PrintAttribute
{
    public static final String NAME = "SheetCollate";

    public PrintSheetCollate () { }

    public PrintSheetCollate (final boolean collated)
    {
        m_Collated = collated;
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        set.add (m_Collated ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
    }

    public String getName ()
    {
        return NAME;
    }

    public void setValue (final String value)
    {
        // Only the exact text "Yes" turns collation on; "yes", "No", null or anything else turns
        // it off.
        m_Collated = "Yes".equals (value);
    }

    public String getValue ()
    {
        // Writes back "Yes" or "No", which setValue reads back to the same state.
        return m_Collated ? "Yes" : "No";
    }

    public String getValueKey ()
    {
        return null;
    }

    /********* PRIVATE ********/

    private boolean m_Collated = true;
}
