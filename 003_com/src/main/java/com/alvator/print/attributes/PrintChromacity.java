/*
 * Holds the colour-or-monochrome choice as one of the strings in ALL and turns it into the
 * matching Chromaticity attribute; the value defaults to Monochrome.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;

public class PrintChromacity extends PrintAttribute
{
    public static final String NAME            = "Chromacity";

    public static final String COLOR           = "Color";
    public static final String MONOCHROME      = "Monochrome";

    public static final String[] ALL =
    {
        COLOR,
        MONOCHROME
    };

    /**
     * Parallel to ALL: KEYS[i] belongs to ALL[i], so the two arrays must keep the same order and
     * length.
     */
    public static final String[] KEYS =
    {
        "Print.Color",
        "Print.Monochrome"
    };

    public PrintChromacity () { }

    public PrintChromacity (final String value)
    {
        m_Value = value;
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // Any value other than exactly "Color" yields MONOCHROME, including null or a different
        // letter case.
        if (COLOR.equals (m_Value))
            set.add (Chromaticity.COLOR);
        else
            set.add (Chromaticity.MONOCHROME);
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
        // Returns null when the value is not one of the strings in ALL.
        for (int i = 0; i < ALL.length; ++i)
        {
            if (ALL[i].equals (m_Value))
                return KEYS[i];
        }

        return null;
    }

    /********* PRIVATE ********/

    private String m_Value = MONOCHROME;
}
