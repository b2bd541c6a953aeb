/*
 * A straight segment between two integer points, used to find points a given percentage of the way
 * along it.
 */
package com.alvator.limn.face;

import java.awt.Point;

class Line
    {
    public Line (Point pt1, Point pt2)
        {
        this.pt1 = pt1;
        this.pt2 = pt2;
        }
    public Point position (float percent)
        {
        int xLength = pt2.x - pt1.x;
        int yLength = pt2.y - pt1.y;
        // For example, position(50) on (0,0)-(10,20) gives (5,10); values below 0 or above 100
        // extrapolate past the ends, and fractions are truncated toward zero.
        Point ret = new Point ((int)(pt1.x + xLength * percent / 100),
                               (int)(pt1.y + yLength * percent / 100));
        return ret;
        }
    public Point pt1;
    public Point pt2;
    }
