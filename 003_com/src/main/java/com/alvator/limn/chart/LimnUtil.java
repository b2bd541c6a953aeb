package com.alvator.limn.chart;

import com.alvator.util.Point3d;

import java.awt.Point;

public class LimnUtil
    {
    // extend len pixels beyond second along the projected line first - second
    public static Point extend (Point3d first,
                                Point3d second, 
                                double len)
        {
        double diffX = second.x - first.x;
        double diffY = second.y - first.y;
        double h2 = diffX * diffX + diffY * diffY;
        double ratio = len / Math.sqrt (h2);
        double xExt = diffX * ratio;
        double yExt = diffY * ratio;
        return new Point ((int) (second.x + xExt),
                          (int) (second.y + yExt));
        }

    // extend len pixels beyond x2, y2 along the projected line x1, y1 - x2, y2
    public static Point extend (double x1,
                                double y1,
                                double x2,
                                double y2,
                                double len)
        {
        double diffX = x2 - x1;
        double diffY = y2 - y1;
        double h = Math.sqrt (diffX * diffX + diffY * diffY);
        double ratio = len / h;
        double xExt = diffX * ratio;
        double yExt = diffY * ratio;
        return new Point ((int) (x2 + xExt),
                          (int) (y2 + yExt));
        }
    }
