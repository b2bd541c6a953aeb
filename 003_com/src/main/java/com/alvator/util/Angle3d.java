/*
 * Three rotation angles held as public mutable fields; makeClone and set copy them by value, and
 * equals compares all three with double ==.
 */
package com.alvator.util;

/**
 * Rotation angles about the x, y and z axes, in radians.
 */
public class Angle3d
{
    public double x;
    public double y;
    public double z;

    public Angle3d()
    {
    }

    public Angle3d(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Angle3d makeClone()
    {
        return new Angle3d(x, y, z);
    }

    public void set(Angle3d a)
    {
        x = a.x;
        y = a.y;
        z = a.z;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Angle3d))
            return false;
        Angle3d a = (Angle3d) o;
        return x == a.x && y == a.y && z == a.z;
    }

    public int hashCode()
    {
        // Adding 0.0 turns -0.0 into 0.0, so angles that equals treats as equal (-0.0 == 0.0) also
        // get the same hash.
        return Double.hashCode(x + 0.0) ^ Double.hashCode(y + 0.0) * 31 ^ Double.hashCode(z + 0.0) * 961;
    }
}
