package com.alvator.limn;

import com.alvator.util.Point3d;

/**
 * Represents the formula Ax + By + Cz + D = 0.
 * 
 * If D is negative, then A,B,C points AWAY from the origin.<br>
 * If x,y,z are in metres, then side will be in metres in the same direction as [A,B,C].
 * 
 */
class Plane
{
    /**
     * Create a plane through the specified points.
     * 
     * @param p1
     *            A point.
     * @param p2
     *            A point.
     * @param p3
     *            A point.
     */
    public Plane(Point3d p1, Point3d p2, Point3d p3)
    {
        // The coefficients come from a unit normal, so getSide yields a true distance. The winding
        // of p1, p2, p3 decides which way the normal points.
        Point3d v1 = p1.makeClone();
        v1.makeVectorTo(p2);
        Point3d v2 = p1.makeClone();
        v2.makeVectorTo(p3);

        Point3d normal = new Point3d();
        normal.vectorProduct(v1, v2);
        normal.normalize(1.0);

        // D is chosen so that p1 satisfies the equation. Example: normal (0,0,1) through z = 5
        // gives D = -5.
        m_D = -normal.dotProduct(p1);

        m_A = normal.x;
        m_B = normal.y;
        m_C = normal.z;
    }

    /**
     * Get the orientation of the D component.
     * 
     * @return -ve if it POINTS AWAY from the origin.
     */
    public double getOrientation()
    {
        return m_D;
    }

    /**
     * How far is (pt.x,pt.y,pt.z) from this Plane? Negative value means it is behind this Plane (ie on side opposite
     * from the normal).
     * 
     * @param pt
     *            The point.
     * @return If it points AWAY from the origin, the value will be +ve if the point is on the same side as the origin.
     */
    public double getSide(Point3d pt)
    {
        // The origin evaluates to D, and the sign flip makes that always -|D|. Negative therefore
        // means the origin's side, and D == 0 takes the flipped branch. Example: the plane z = 5
        // gives 3 for z = 8 whichever way its normal points.
        double side = m_A * pt.x + m_B * pt.y + m_C * pt.z + m_D;

        // Small fiddle so that side tells how much in metres
        if (m_D < 0)
        {
            return side;
        }

        return -side;
    }

    /**
     * How far is (pt.x,pt.y,pt.z) from this Plane? Negative value means it is behind this Plane (ie on side opposite
     * from the normal).
     * 
     * @param x
     *            The x coordinate.
     * @param y
     *            The y coordinate.
     * @param z
     *            The z coordinate.
     * @return If it points AWAY from the origin, the value will be +ve if the point is on the same side as the origin.
     */
    public double getSide(double x, double y, double z)
    {
        double side = m_A * x + m_B * y + m_C * z + m_D;

        // Small fiddle so that side tells how much in metres
        if (m_D < 0)
        {
            return side;
        }

        return -side;
    }

    /**
     * Return a String representation of the equation as [A,B,C,D].
     * 
     * @return The String.
     */
    @Override
    public String toString()
    {
        return ("[" + m_A + "," + m_B + "," + m_C + "," + m_D + "]");
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Plane)
        {
            Plane p = (Plane) obj;

            // Exact comparison. The same surface built from other points or another winding can
            // compare unequal.
            return (m_A == p.m_A) && (m_B == p.m_B) && (m_C == p.m_C) && (m_D == p.m_D);
        }
        return false;
    }

    private double m_A;
    private double m_B;
    private double m_C;
    private double m_D; // D component

}
