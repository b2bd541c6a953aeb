package com.alvator.limn;

import java.util.List;

/**
 * Puts polygons into painting order.
 */
public class Dependency2
{
    public static List<IndexingPolygon> order(List<IndexingPolygon> list)
    {
        // A fresh sorter each time: PolygonSorter keeps what it has sorted.
        return new PolygonComparator.PolygonSorter().apply(list);
    }
}
