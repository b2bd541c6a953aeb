/*
 * Holds the duplex mode as one of the names in ALL, defaulting to One Sided, and converts it to
 * the matching Sides attribute. The static getValue maps a Sides integer value back to a name.
 * getValueKey maps a name to the key at the same index in KEYS.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Sides;

public class PrintSides extends PrintAttribute
{
    public static final String NAME = "Sides";

    public static final String DEFAULT                  = "One Sided";

    public static final String[] ALL =
    {
        "Duplex",
        "Tumble",
        "Two Sided Long Edge",
        "Two Sided Short Edge",
        "One Sided"
    };

    /**
     * KEYS[i] belongs to ALL[i]. The names in ALL contain spaces and the keys do not, so lookups
     * must use the spelling in ALL.
     */
    public static final String[] KEYS =
    {
        "Print.Duplex",
        "Print.Tumble",
        "Print.TwoSidedLongEdge",
        "Print.TwoSidedShortEdge",
        "Print.OneSided"
    };

    /******** Public Methods *********/

    public static String getValue (final int value)
    {
        // The checks run in order and the first match wins; an integer that matches none of them
        // gives "One Sided", the same as DEFAULT.
        if (Sides.DUPLEX.getValue () == value) return "Duplex";
        if (Sides.TUMBLE.getValue () == value) return "Tumble";
        if (Sides.TWO_SIDED_LONG_EDGE.getValue () == value) return "Two Sided Long Edge";
        if (Sides.TWO_SIDED_SHORT_EDGE.getValue () == value) return "Two Sided Short Edge";

        return "One Sided";
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // Unrecognized or null names produce Sides.ONE_SIDED.
        if ("Duplex".equals (m_Value)) set.add (Sides.DUPLEX);
        else if ("Tumble".equals (m_Value)) set.add (Sides.TUMBLE);
        else if ("Two Sided Long Edge".equals (m_Value)) set.add (Sides.TWO_SIDED_LONG_EDGE);
        else if ("Two Sided Short Edge".equals (m_Value)) set.add (Sides.TWO_SIDED_SHORT_EDGE);
        else set.add (Sides.ONE_SIDED);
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
        // Returns null for any name not spelled exactly as in ALL, even though buildAttributeSet
        // still treats such a name as one-sided.
        for (int i = 0; i < ALL.length; ++i)
        {
            if (ALL[i].equals (m_Value))
                return KEYS[i];
        }

        return null;
    }

    /********* PRIVATE ********/

    private String m_Value = "One Sided";
}
