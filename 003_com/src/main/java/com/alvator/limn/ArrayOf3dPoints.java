/*
 * Stores 3D points as three parallel double arrays plus a count, npoints, which may be smaller
 * than the arrays. Every loop and copy here reads only the first npoints entries. Instances serve
 * as buffers: built empty or by concatenation, filled point by point, then read back as Point3d
 * objects, an x/y bounding box, text, or a trimmed copy.
 */
package com.alvator.limn;

import com.alvator.util.Point3d;
import com.alvator.util.StrBuffer;

import java.awt.geom.Rectangle2D;

public class ArrayOf3dPoints
{
    public double[] x;
    public double[] y;
    public double[] z;
    public int npoints;

    /**
     * The arrays are kept by reference, so writes through either holder are shared; each array
     * needs at least npoints entries.
     */
    public ArrayOf3dPoints(double[] x, double[] y, double[] z, int npoints)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.npoints = npoints;
    }

    public ArrayOf3dPoints(int npoints)
    {
        this.npoints = npoints;
        x = new double[npoints];
        y = new double[npoints];
        z = new double[npoints];
    }

    /**
     * Creates the concatenation of the points of points1 followed by
     * those of points2.
     */
    public ArrayOf3dPoints(ArrayOf3dPoints points1, ArrayOf3dPoints points2)
    {
        // Each source gives only its first npoints entries, and points2 starts at index
        // points1.npoints: counts 3 and 2 give length-5 arrays with points2 in slots 3 and 4.
        npoints = points1.npoints+points2.npoints;
        x = new double[npoints];
        y = new double[npoints];
        z = new double[npoints];

        System.arraycopy(points1.x, 0, x, 0, points1.npoints);
        System.arraycopy(points1.y, 0, y, 0, points1.npoints);
        System.arraycopy(points1.z, 0, z, 0, points1.npoints);

        System.arraycopy(points2.x, 0, x, points1.npoints, points2.npoints);
        System.arraycopy(points2.y, 0, y, points1.npoints, points2.npoints);
        System.arraycopy(points2.z, 0, z, points1.npoints, points2.npoints);
    }

    public void setPoint(int n, double nx, double ny, double nz)
    {
        x[n] = nx;
        y[n] = ny;
        z[n] = nz;
    }

    public void setPoint(int n, Point3d pt)
    {
        x[n] = pt.x;
        y[n] = pt.y;
        z[n] = pt.z;
    }

    Rectangle2D get2DBoundingBox()
    {
        if (npoints == 0)
        {
            return null;
        }
        double xmin = Double.MAX_VALUE;
        // -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE is the smallest
        // positive value and would spoil the max search for negative coordinates.
        double xmax = -Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        for (int i = 0; i < npoints; i++)
        {
            xmin = Math.min(xmin, x[i]);
            xmax = Math.max(xmax, x[i]);
            ymin = Math.min(ymin, y[i]);
            ymax = Math.max(ymax, y[i]);
        }
        // z is ignored, so the rectangle covers only the x/y extent of the points.
        return new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);
    }

    public Point3d getPoint(int n)
    {
        return new Point3d(x[n], y[n], z[n]);
    }

    public String toString()
    {
        StrBuffer sb = new StrBuffer();
        // The text starts with the point count, then one "x y z" line per point.
        sb.append(" " + npoints + "\n");
        for (int n = 0; n < npoints; n++)
        {
            sb.append(x[n] + " " + y[n] + " " + z[n] + "\n");
        }
        return sb.toString();
    }

    ArrayOf3dPoints makeClone()
    {
        // Arrays are trimmed to npoints, so the clone's capacity equals its count even when this
        // buffer is larger.
        double[] xnew = new double[npoints];
        System.arraycopy(x, 0, xnew, 0, npoints);
        double[] ynew = new double[npoints];
        System.arraycopy(y, 0, ynew, 0, npoints);
        double[] znew = new double[npoints];
        System.arraycopy(z, 0, znew, 0, npoints);

        return new ArrayOf3dPoints(xnew, ynew, znew, npoints);
    }
}
