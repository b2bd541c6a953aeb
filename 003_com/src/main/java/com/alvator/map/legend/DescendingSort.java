/*
 * Orders discrete legend items in the reverse of their natural order by swapping the comparison
 * arguments.
 */
package com.alvator.map.legend;

import java.util.Comparator;

class DescendingSort implements Comparator<DiscreteLegendItem>
{

    @Override
    public int compare (DiscreteLegendItem o1, DiscreteLegendItem o2)
    {
        return o2.compareTo (o1);
    }
}
