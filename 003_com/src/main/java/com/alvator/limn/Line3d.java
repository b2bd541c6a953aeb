package com.alvator.limn;

import com.alvator.util.Point3d;

/**
 * A line between two points in 3D space.
 */
public class Line3d
{
    /**
     * Create a Line3d with the specified XYZ coordinates pt1,pt2.
     * 
     * @param pt1
     *            The first point.
     * @param pt2
     *            The second point.
     */
    public Line3d(Point3d pt1, Point3d pt2)
    {
        this.pt1 = pt1;
        this.pt2 = pt2;
    }

    /**
     * Returns a point a percentage along the line.
     * 
     * @param percent
     *            Percentage.
     * @return The point.
     */
    public Point3d position(double percent)
    {
        double xLength = pt2.x - pt1.x;
        double yLength = pt2.y - pt1.y;
        double zLength = pt2.z - pt1.z;

        // percent is on a 0..100 scale, not a fraction. Values outside that range give points
        // beyond either end. Example: (0,0,0) to (10,0,0) at 25 gives (2.5,0,0).
        Point3d ret = new Point3d(pt1.x + (xLength * percent / 100), pt1.y + (yLength * percent / 100),
                pt1.z + (zLength * percent / 100));
        return ret;
    }

    /**
     * Extend the line a specified distance beyond the target (pt2). As a special case, a shorter line may be obtained by
     * specifying a negative distance.
     * 
     * @param length
     *            The distance.
     * @return The point pt3 on the line through pt1 and pt2 s.t. the distance from pt2 to pt3 is length.
     */
    public Point3d extend(double length)
    {
        double diffX = pt2.x - pt1.x;
        double diffY = pt2.y - pt1.y;
        double diffZ = pt2.z - pt1.z;

        double h = Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ);

        // h is zero when pt1 equals pt2, and the result is then not finite. Example: (0,0,0) to
        // (3,4,0) gives h = 5. Length 10 gives ratio 2, so the result is (9,12,0).
        double ratio = length / h;

        double xExt = diffX * ratio;
        double yExt = diffY * ratio;
        double zExt = diffZ * ratio;

        return new Point3d(pt2.x + xExt, pt2.y + yExt, pt2.z + zExt);
    }

    /**
     * The first point.
     */
    public Point3d pt1;
    /**
     * The second point.
     */
    public Point3d pt2;
}
