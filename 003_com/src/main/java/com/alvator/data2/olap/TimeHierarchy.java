/*
 * Builds a plain Hierarchy, not a TimeHierarchy, with one ascending Level per '|'-separated part
 * of the format. Every level gets the given name and the hierarchy gets none, so getName reports
 * it through the first level.
 */
package com.alvator.data2.olap;

/**
 * <code>TimeHierarchy</code>
 *
 */
public class TimeHierarchy extends Hierarchy
{
    // format is a '|' separated list of levels, each either groupOn or groupOn:groupData

    public static Hierarchy newInstance(String name, String format)
    {
        Hierarchy h = new Hierarchy();

        // String.split takes a regex, so the bar is escaped. Each part is cut at its first colon,
        // so "a|b:c" gives levels (a, "") and (b, "c").
        String[] ss = format.split("\\|");
        for (String part : ss)
        {
            int idx = part.indexOf(":");
            String groupOn = part;
            String groupData = "";
            if (idx >= 0)
            {
                groupOn = part.substring(0, idx);
                groupData = part.substring(idx + 1);
            }
            Level level = new Level(name, "Ascending", groupOn, groupData);
            h.addLevel(level);
        }

        return h;
    }
}
