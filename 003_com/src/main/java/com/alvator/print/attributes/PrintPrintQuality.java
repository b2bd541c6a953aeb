/*
 * Holds the print quality as Draft, High or Normal, defaulting to Normal, and converts it to the
 * matching PrintQuality attribute. The static getValue maps a PrintQuality integer value back to
 * one of these names.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;

public class PrintPrintQuality extends PrintAttribute
{
    public static final String NAME           = "PrintQuality";

    public static final String DEFAULT          = "Normal";

    public static final String[] ALL =
    {
        "Draft",
        "High",
        "Normal"
    };

    /**
     * KEYS[i] belongs to ALL[i], so both arrays must keep the same order.
     */
    public static final String[] KEYS =
    {
        "Print.Draft",
        "Print.High",
        "Print.Normal"
    };

    /******** Public Methods *********/

    public static String getValue (final int value)
    {
        // NORMAL, and any integer that is neither DRAFT nor HIGH, maps to "Normal".
        if (value == PrintQuality.DRAFT.getValue ()) return "Draft";
        if (value == PrintQuality.HIGH.getValue ()) return "High";

        return "Normal";
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // Any other text, including null, gives PrintQuality.NORMAL, while getValueKey returns
        // null for it.
        if ("Draft".equals (m_Value)) set.add (PrintQuality.DRAFT);
        else if ("High".equals (m_Value)) set.add (PrintQuality.HIGH);
        else set.add (PrintQuality.NORMAL);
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
        for (int i = 0; i < ALL.length; ++i)
        {
            if (ALL[i].equals (m_Value))
                return KEYS[i];
        }

        return null;
    }

    /********* PRIVATE ********/

    private String m_Value = "Normal";
}
