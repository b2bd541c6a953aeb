/*
 * Puts a cube polyhedron coloured (220, 0, 0) into the world at the given pose, with 20 on each
 * axis passed to setPolyhedron, under the given id.
 */
package com.alvator.limn;

import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

public class Box extends Object3d
{
    public Box(String id, World world, Point3d pos, Angle3d angle)
    {
        super(world, pos, angle);
        Polyhedron poly = Primitives.cube(new ShadedColor(220, 0, 0));
        setPolyhedron(poly, new Point3d(20.0, 20.0, 20.0));
        setId(id);
    }
}
