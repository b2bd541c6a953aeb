/*
 * Places a sheet-shaped polyhedron in the world at a given position and angle, drawing its first
 * polygon with an AxisFace.
 */
package com.alvator.limn.chart;

import com.alvator.limn.Object3d;
import com.alvator.limn.Polyhedron;
import com.alvator.limn.Primitives;
import com.alvator.limn.RenderedPolygon;
import com.alvator.limn.World;
import com.alvator.limn.face.AxisFace;
import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

class Axis extends Object3d
{
   /**
    * Construct axis glass at the given position and angle
    */
   public Axis(String id, World world, Point3d pos, Angle3d angle)
   {
      super(world, pos, angle);

      // Polygon 0 is cast to RenderedPolygon below, so a sheet without rendered polygons would
      // throw ClassCastException.
      Polyhedron poly = Primitives.renderedSheet(null);
      poly.setId(id);
      ((RenderedPolygon)poly.getPolygon(0)).setFace(new AxisFace());
      setPolyhedron(poly, new Point3d(200, 20, 4));
   }
}
