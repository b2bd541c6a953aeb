/*
 * Holds one discrete legend entry: the data value and its fill colour, plus the label text, size
 * and position, which DiscreteLegendView fills in during sizing.
 */
package com.alvator.map.legend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

class DiscreteLegendItem implements Comparable<DiscreteLegendItem>
{
// Constructor
    //---------------------------------------------------------------------------------------------

    public DiscreteLegendItem (Object data, Color value)
    {
        this.data = data;
        this.value = value;
    }

    @Override
    public int compareTo (DiscreteLegendItem o)
    {
        // Returns -1 whenever this data is null, even when the other data is null too.
        if (data == null)
        {
            return -1;
        } else if (o.data == null)
        {
            return 1;
        } else
        {
            // Non-null data must be mutually Comparable; otherwise the cast or compareTo throws
            // during sorting.
            return ((Comparable) data).compareTo (o.data);
        }
    }

    public Object data;
    public Color value;
    public String label;
    public Point labelPosition;
    public Dimension labelSize;
}
