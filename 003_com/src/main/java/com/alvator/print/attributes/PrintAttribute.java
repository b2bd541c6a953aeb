/*
 * Turns name/value string pairs into typed print settings, and turns each setting into standard
 * javax.print attributes. A static registry maps each attribute name to its subclass. create looks
 * the name up, builds the class through its no-argument constructor and passes the string to
 * setValue. Callers then hand a PrintRequestAttributeSet to buildAttributeSet on each instance to
 * collect the settings for a print request. Subclasses give their value back as a string through
 * getValue, and those with a fixed list of choices also map it to a key through getValueKey.
 */
package com.alvator.print.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;

import org.apache.log4j.Logger;

public abstract class PrintAttribute implements Comparable<PrintAttribute>
{
    /**
     * Returns null in two cases, so callers must check for it: silently when no class is
     * registered for the name, and after a logged warning when instantiation or setValue throws.
     */
    public static PrintAttribute create (final String name, final String value)
    {
        Class<? extends PrintAttribute> cls = m_Types.get (name);
        if (cls != null)
        {
            try
            {
                PrintAttribute attr = cls.newInstance ();
                attr.setValue (value);
                return attr;
            }

            catch (Exception ex) { m_Log.warn ("Unable to set print attribute: " + name + "=" + value + " : " + ex); }
        }

        return null;
    }

    public abstract void buildAttributeSet (final PrintRequestAttributeSet set);

    public abstract String getName ();
    public abstract void setValue (final String value);
    public abstract String getValue ();
    public abstract String getValueKey ();

    /******** Comparable ********/

    public int compareTo (final PrintAttribute obj)
    {
        // Orders by the "name : value" text, so attributes group by name and values compare as
        // strings: "Copies : 10" sorts before "Copies : 2".
        return toString ().compareTo (obj.toString ());
    }

    /******** Object Overrides ********/

    public String toString ()
    {
        return getName () + " : " + getValue ();
    }

    /********* PRIVATE *********/

    protected static void register (final String name, final Class<? extends PrintAttribute> cls)
    {
        // A second registration under the same name replaces the first.
        m_Types.put (name, cls);
    }

    private static Map<String,Class<? extends PrintAttribute>> m_Types = new HashMap<String,Class<? extends PrintAttribute>> ();

    private static final Logger m_Log = Logger.getLogger (PrintAttribute.class);

    /** Register all print attributes. */

    static
    {
        // The NAME fields are compile-time constants, so reading them here does not initialize the
        // subclasses. PrintPrinterName is not in this list, so create returns null for its name.
        register (PrintChromacity.NAME, PrintChromacity.class);
        register (PrintCopies.NAME, PrintCopies.class);
        register (PrintJobName.NAME, PrintJobName.class);
        register (PrintMediaTray.NAME, PrintMediaTray.class);
        register (PrintNumberUp.NAME, PrintNumberUp.class);
        register (PrintPageRange.NAME, PrintPageRange.class);
        register (PrintPrinterResolution.NAME, PrintPrinterResolution.class);
        register (PrintPrintQuality.NAME, PrintPrintQuality.class);
        register (PrintSheetCollate.NAME, PrintSheetCollate.class);
        register (PrintSides.NAME, PrintSides.class);
    }
}
