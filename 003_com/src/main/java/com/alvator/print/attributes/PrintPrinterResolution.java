/*
 * Wraps a printer resolution in dots per inch, defaulting to 300, and adds it to a request as a
 * PrinterResolution.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrinterResolution;

public class PrintPrinterResolution extends PrintAttribute
{
    public static final String NAME = "PrinterResolution";

    public PrintPrinterResolution () { }

    public PrintPrinterResolution (final int value)
    {
        m_Resolution = value;
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // The same value serves for both the feed and cross-feed directions. 100 is
        // ResolutionSyntax.DPI, so the default becomes 300 x 300 dpi.
        set.add (new PrinterResolution (m_Resolution, m_Resolution, 100));
    }

    public String getName ()
    {
        return NAME;
    }

    public void setValue (final String value)
    {
        // Non-integer or null text keeps the previous resolution.
        try { m_Resolution = Integer.parseInt (value); }
        catch (NumberFormatException nfe) { }
    }

    public String getValue ()
    {
        return String.valueOf (m_Resolution);
    }

    public String getValueKey ()
    {
        return null;
    }

    /********* PRIVATE ********/

    private int m_Resolution = 300;
}
