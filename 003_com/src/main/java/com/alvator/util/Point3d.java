package com.alvator.util;

/**
 * A point or vector in three dimensions.
 */
public class Point3d
{
    public double x;
    public double y;
    public double z;

    public Point3d()
    {
    }

    public Point3d(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The vector from one point to another.
     */
    public Point3d(Point3d from, Point3d to)
    {
        this(to.x - from.x, to.y - from.y, to.z - from.z);
    }

    public Point3d makeClone()
    {
        return new Point3d(x, y, z);
    }

    public void set(Point3d p)
    {
        x = p.x;
        y = p.y;
        z = p.z;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Point3d))
            return false;
        Point3d p = (Point3d) o;
        return x == p.x && y == p.y && z == p.z;
    }

    public int hashCode()
    {
        return Double.hashCode(x) ^ Double.hashCode(y) * 31 ^ Double.hashCode(z) * 961;
    }

    public double dotProduct(Point3d p)
    {
        return x * p.x + y * p.y + z * p.z;
    }

    /**
     * Sets this point to the cross product a x b.
     */
    public void vectorProduct(Point3d a, Point3d b)
    {
        double nx = a.y * b.z - a.z * b.y;
        double ny = a.z * b.x - a.x * b.z;
        double nz = a.x * b.y - a.y * b.x;
        x = nx;
        y = ny;
        z = nz;
    }

    /**
     * Scales this vector to the given length; a zero vector stays as it is.
     */
    public void normalize(double length)
    {
        double l = Math.sqrt(x * x + y * y + z * z);
        if (l == 0)
            return;
        x = x * length / l;
        y = y * length / l;
        z = z * length / l;
    }

    /**
     * Turns this point into the vector from it to p.
     */
    public void makeVectorTo(Point3d p)
    {
        x = p.x - x;
        y = p.y - y;
        z = p.z - z;
    }

    public void rotateAboutXaxis(double angle)
    {
        double c = Math.cos(angle), s = Math.sin(angle);
        double ny = c * y - s * z;
        z = s * y + c * z;
        y = ny;
    }

    public void rotateAboutYaxis(double angle)
    {
        double c = Math.cos(angle), s = Math.sin(angle);
        double nz = c * z - s * x;
        x = s * z + c * x;
        z = nz;
    }

    /**
     * The squared distance to p.
     */
    public double distanceToPoint2(Point3d p)
    {
        double dx = p.x - x, dy = p.y - y, dz = p.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public String toString()
    {
        return "(" + x + "," + y + "," + z + ")";
    }
}
