package com.alvator.limn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator class for IndexingPolygons.
 */
class PolygonComparator implements Comparator<IndexingPolygon>
{
    /**
     * Entry point for PolygonComparator, used in a sorted Set or for sorting a std array list.
     */
    @Override
    public int compare(IndexingPolygon p0, IndexingPolygon p1)
    {
        // Always evaluates with the lower serial first and negates otherwise, keeping compare(a,b)
        // == -compare(b,a). Equal serials take the else branch both ways.
        if (p0 == p1)
        {
            return 0;
        }

        int ret = 0;

        if (p0.getSerial() < p1.getSerial())
        {
            ret = comparePolygons(p0, p1);
        }
        else
        {
            ret = -1 * comparePolygons(p1, p0);
        }
        return ret;
    }

    /**
     * Compares two polygons to see which lies behind the other.
     * 
     * @return < 0 : obj0 lies behind obj1.<br>
     *         > 0 : obj0 lies in front of obj1.<br>
     *         == 0 : undecided.
     */
    public int comparePolygons(IndexingPolygon obj0, IndexingPolygon obj1)
    {
        RangeD r0 = obj0.getZRange();
        RangeD r1 = obj1.getZRange();

        // Disjoint z ranges are decided by minimum alone: the smaller minimum gives -1.
        if (!r0.intersects(r1))
        {
            // Use whichever one is closest.
            return r0.min < r1.min ? -1 : 1;
        }

        // Test which side of obj0's plane obj1 lies on.
        Plane p0 = obj0.getPlane();
        ArrayOf3dPoints a1 = obj1.getViewPoints();
        // First test: obj1 wholly on one side of obj0's plane decides. Mixed or on-plane points
        // fall to the second test, whose sign is returned negated.
        int side = getSide(p0, a1);

        if (side < 0)
        {
            return -1;
        }
        else if (side > 0)
        {
            return 1;
        }

        // Second test ('insideness')
        Plane p1 = obj1.getPlane();
        ArrayOf3dPoints a0 = obj0.getViewPoints();

        return -getSide(p1, a0);
    }

    private int getSide(Plane p, ArrayOf3dPoints a)
    {
        // Points within 1e-05 of the plane are ignored, so shared edge vertices don't count. All
        // points within tolerance, or none at all, gives 0.
        final double TOLERANCE = 1e-05;
        int behind = 0;
        int ahead = 0;

        for (int i = 0; i < a.npoints; ++i)
        {
            double side = p.getSide(a.x[i], a.y[i], a.z[i]);

            if (side < -TOLERANCE)
            {
                ++behind;
            }
            else if (side > TOLERANCE)
            {
                ++ahead;
            }
        }

        if (behind > 0 && ahead == 0)
        {
            return -1;
        }

        if (ahead > 0 && behind == 0)
        {
            return 1;
        }

        return 0;
    }

    /**
     * A simple class to keep a set of polygons sorted in order of drawing. This 'bubbles' new elements into a std
     * array list.
     */
    public static class PolygonSorter
    {
        /**
         * Perform a sort and return the sorted list.
         * 
         * @param in
         *            The unordered list.
         * @return The ordered list.
         */
        public List<IndexingPolygon> apply(List<IndexingPolygon> in)
        {
            // Adds into the sorter's existing list and returns that same list, so a second call
            // accumulates.
            for (IndexingPolygon p : in)
            {
                add(p);
            }

            return m_Polygons;
        }

        /**
         * Add a polygon.
         * 
         * @param p
         *            The polygon.
         */
        public void add(IndexingPolygon p)
        {
            int pos = determinePos(p);
            m_Polygons.add(pos, p);
        }

        /**
         * Get list of sorted polygons.
         * 
         * @return The list.
         */
        public List<IndexingPolygon> getList()
        {
            return m_Polygons;
        }

        private int determinePos(IndexingPolygon p)
        {
            int pos = 0;

            // Inserts after the last element p is ahead of, even if earlier elements compare
            // lower. Each add is O(n), so apply is O(n²).
            for (int i = 0; i < m_Polygons.size(); ++i)
            {
                int pc = m_PC.compare(p, m_Polygons.get(i));

                if (pc > 0)
                {
                    pos = i + 1;
                }
            }
            return pos;
        }

        private List<IndexingPolygon> m_Polygons = new ArrayList<IndexingPolygon>();
        private PolygonComparator m_PC = new PolygonComparator();
    }
}
