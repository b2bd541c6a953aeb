/*
 * Holds the paper source as one of the tray names in ALL, defaulting to Main, and converts it to
 * the matching MediaTray attribute. The static getValue does the reverse, mapping a MediaTray
 * integer value to a tray name. getValueKey maps a name to the key at the same index in KEYS.
 */
package com.alvator.print.attributes;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;

public class PrintMediaTray extends PrintAttribute
{
    public static final String NAME             = "MediaTray";

    public static final String DEFAULT          = "Main";

    public static final String[] ALL =
    {
        "Main",
        "Bottom",
        "Envelope",
        "LargeCapacity",
        "Manual",
        "Middle",
        "Side",
        "Top"
    };

    /**
     * KEYS[i] belongs to ALL[i], so the two arrays must stay in the same order.
     */
    public static final String[] KEYS =
    {
        "Print.Media.Main",
        "Print.Media.Bottom",
        "Print.Media.Envelope",
        "Print.Media.LargeCapacity",
        "Print.Media.Manual",
        "Print.Media.Middle",
        "Print.Media.Side",
        "Print.Media.Top"
    };

    /******** Public Methods *********/

    public static String getValue (final int value)
    {
        // Compares the integer against each tray's value. An integer that matches none of them
        // falls back to "Main", the same as DEFAULT.
        if (value == MediaTray.MAIN.getValue ()) return "Main";
        if (value == MediaTray.MANUAL.getValue ()) return "Manual";
        if (value == MediaTray.BOTTOM.getValue ()) return "Bottom";
        if (value == MediaTray.ENVELOPE.getValue ()) return "Envelope";
        if (value == MediaTray.LARGE_CAPACITY.getValue ()) return "LargeCapacity";
        if (value == MediaTray.MIDDLE.getValue ()) return "Middle";
        if (value == MediaTray.SIDE.getValue ()) return "Side";
        if (value == MediaTray.TOP.getValue ()) return "Top";

        return "Main";
    }

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // Unrecognized or null names still produce MediaTray.MAIN here, although getValueKey
        // answers null for them.
        if ("Main".equals (m_Value)) set.add (MediaTray.MAIN);
        else if ("Manual".equals (m_Value)) set.add (MediaTray.MANUAL);
        else if ("Bottom".equals (m_Value)) set.add (MediaTray.BOTTOM);
        else if ("Envelope".equals (m_Value)) set.add (MediaTray.ENVELOPE);
        else if ("LargeCapacity".equals (m_Value)) set.add (MediaTray.LARGE_CAPACITY);
        else if ("Middle".equals (m_Value)) set.add (MediaTray.MIDDLE);
        else if ("Side".equals (m_Value)) set.add (MediaTray.SIDE);
        else if ("Top".equals (m_Value)) set.add (MediaTray.TOP);
        else set.add (MediaTray.MAIN);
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
        // Matching is exact and case-sensitive, so "main" finds no key.
        for (int i = 0; i < ALL.length; ++i)
        {
            if (ALL[i].equals (m_Value))
                return KEYS[i];
        }

        return null;
    }

    /********* PRIVATE ********/

    private String m_Value = "Main";
}
