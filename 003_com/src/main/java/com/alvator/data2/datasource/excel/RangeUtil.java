/*
 * Converts an A1-style cell reference into zero-based column and row indexes.
 */
package com.alvator.data2.datasource.excel;

import java.awt.Point;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RangeUtil
{
    /**
     * Returns (-1, -1) unless the text is uppercase letters then digits, each part optionally
     * after a $.
     */
    public static Point getCellIndex(String cell)
    {
        Point pt = new Point(-1, -1);
        Matcher m = CELL.matcher(cell);
        if (m.matches())
        {
            String col = m.group(2);
            String row = m.group(4);
            // For example "$B$3" gives (1, 2), and "AB10" gives x = (0 + 1) * 26 + 1 = 27 and y =
            // 9; a row of 0 gives y = -1.
            if (col.length() == 1)
                pt.x = col.charAt(0) - 'A';
            else
                pt.x = (col.charAt(0) - 'A' + 1) * 26 + col.charAt(1) - 'A'; // Custom excel pages can break this if more than 'ZZ' is used

            try
            {
                pt.y = Integer.parseInt(row) - 1;
            }
            catch (NumberFormatException nfe)
            {
            }
        }

        return pt;
    }

    private static final Pattern CELL = Pattern.compile("(\\$)?([A-Z]+)(\\$)?([0-9]+)");
}
