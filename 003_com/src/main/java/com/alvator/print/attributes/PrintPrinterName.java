/*
 * Stores a printer name as plain text. It adds nothing to a PrintRequestAttributeSet and is not
 * listed in the registry filled by PrintAttribute's static block.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;

public class PrintPrinterName extends PrintAttribute
{
    public static final String NAME = "PrinterName";

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set) { }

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
