/*
 * Decides the drawing order of two IndexingPolygons. sort always compares the pair in ascending
 * serial order, then flips BEHIND and AHEAD if it swapped them, so both directions agree.
 * doSortOrdered checks the cheapest tests first. Pairs whose first two ranges or projected
 * outlines do not overlap need no order. Disjoint third ranges are ordered by their minimum.
 * Otherwise each polygon's view points are tested against the other's plane. sortOrdered prints a
 * trace line when both ids start with "**".
 */
package com.alvator.limn;

import java.awt.Polygon;
import java.awt.geom.Area;

/**
 * A utility class for determining whether one polygon occludes another.
 */
public class PolygonSorter
{
    /**
     * CONTINUE comes from getSide when points lie on both sides of a plane, and can pass through
     * doSortOrdered to the caller.
     */
    public static final int BEHIND = -1;
    public static final int AHEAD = 1;
    public static final int DONT_CARE = 0;
    public static final int CONTINUE = 2;

    /**
     * Sort two polygons.
     * 
     * @param p1
     *            A polygon.
     * @param p2
     *            Another polygon.
     * @return -1 if p1 BEHIND p2, 1 if p2 BEHIND p1, otherwise 0 or 2.
     */
    public static int sort(IndexingPolygon p1, IndexingPolygon p2)
    {
        if (p1.getSerial() < p2.getSerial())
        {
            return sortOrdered(p1, p2);
        }
        else
        {
            // DONT_CARE and CONTINUE mean the same in either order, so only BEHIND and AHEAD are
            // swapped below.
            int ret = sortOrdered(p2, p1);

            if (ret == AHEAD)
            {
                return BEHIND;
            }
            else if (ret == BEHIND)
            {
                return AHEAD;
            }
            return ret;
        }
    }

    /**
     * @param p1
     *            A polygon.
     * @param p2
     *            Another polygon.
     * @return -1 if p1 BEHIND p2, 1 if p2 BEHIND p1, otherwise 0 or 2.
     */
    public static int sortOrdered(IndexingPolygon p1, IndexingPolygon p2)
    {
        if (isTesting(p1) && isTesting(p2))
        {
            int ret = doSortOrdered(p1, p2);
            System.out.println("Sorting " + p1 + " with " + p2 + " gives " + name(ret));
            return ret;
        }
        return doSortOrdered(p1, p2);
    }

    private static boolean isTesting(IndexingPolygon p)
    {
        return p.getId() != null && p.getId().startsWith("**");
    }

    private static String name(int id)
    {
        if (id == BEHIND)
        {
            return "Behind";
        }
        else if (id == AHEAD)
        {
            return "Ahead";
        }
        else if (id == DONT_CARE)
        {
            return "DontCare";
        }
        else if (id == CONTINUE)
        {
            return "Continue";
        }
        return "Unknown: " + id;
    }

    private static int doSortOrdered(IndexingPolygon p1, IndexingPolygon p2)
    {
        RangeD[] r1 = p1.getRange();
        RangeD[] r2 = p2.getRange();

        // A gap in either of the first two ranges means the polygons cannot overlap, so their
        // order does not matter.
        if (!r1[1].intersects(r2[1]))
        {
            return DONT_CARE;
        }

        if (!r1[0].intersects(r2[0]))
        {
            return DONT_CARE;
        }

        // For example, r1[2]=[1,2] and r2[2]=[3,4] give BEHIND, because 1 < 3.
        if (!r1[2].intersects(r2[2]))
        {
            // Use whichever one is closest.
            return r1[2].min < r2[2].min ? BEHIND : AHEAD;
        }

        Polygon poly1 = new Polygon();
        Polygon poly2 = new Polygon();
        p1.buildPolygon(poly1);
        p2.buildPolygon(poly2);

        Area area1 = new Area(poly1);
        Area area2 = new Area(poly2);

        // area1 becomes the overlap of the two projected outlines, and an empty overlap ends the
        // test.
        area1.intersect(area2);

        if (area1.isEmpty())
        {
            return DONT_CARE;
        }

        // Test each polygon's points against the other's plane.
        Plane plane1 = p1.getPlane();
        Plane plane2 = p2.getPlane();

        ArrayOf3dPoints a1 = p1.getViewPoints();
        ArrayOf3dPoints a2 = p2.getViewPoints();

        // side1 classifies p2's points against p1's plane. DONT_CARE here means all of them lie on
        // that plane.
        int side1 = getSide(plane1, a2);

        if (side1 == DONT_CARE)
        {
            return DONT_CARE;
        }

        int side2 = getSide(plane2, a1);

        // Also catches both being CONTINUE, where neither plane separates the polygons.
        if (side1 == side2) // Can't decide unless there are differences.
        {
            return DONT_CARE;
        }

        if (side1 == BEHIND)
        {
            return BEHIND;
        }

        if (side1 == AHEAD)
        {
            return AHEAD;
        }

        // side1 is CONTINUE from here on, so p1's position against p2's plane decides, with the
        // result inverted.
        if (side2 == BEHIND)
        {
            return AHEAD;
        }

        if (side2 == AHEAD)
        {
            return BEHIND;
        }

        // Reached only when side1 is CONTINUE and side2 is DONT_CARE.
        return side1;
    }

    private static int getSide(Plane p, ArrayOf3dPoints a)
    {
        // Points within the tolerance count as on the plane. For example, sides -0.5, 0.000001 and
        // -2 give behind=2, ahead=0, so BEHIND.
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
            return BEHIND;
        }

        if (ahead > 0 && behind == 0)
        {
            return AHEAD;
        }

        if (behind == 0 && ahead == 0)
        {
            return DONT_CARE;
        }

        return CONTINUE;
    }
}
