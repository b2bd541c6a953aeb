/*
 * Builds the chart base as one polyhedron: three square front walls meeting at the corner
 * (-1,-1,-1), a back set pushed out by m_Thickness, and edge quads closing the gap between them.
 * The constructor computes the vertices, then the polygons that index into them, and passes the
 * result to setPolyhedron.
 */
package com.alvator.limn.chart;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.IndexingPolygon;
import com.alvator.limn.Object3d;
import com.alvator.limn.Polyhedron;
import com.alvator.limn.RenderedPolygon;
import com.alvator.limn.ShadedColor;
import com.alvator.limn.World;
import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

/**
 * Base of a {@link ChartWorld}. Represented as an L shaped solid.
 */
public class ChartAxes extends Object3d
{
   /**
    * Construct axes base by computing points and polygons
    */
   public ChartAxes(String id, World world)
   {
      this(id, world, new ShadedColor(250, 190, 190));
   }

   /**
    * Construct axes base by computing points and polygons
    */
   public ChartAxes(String id, World world, ShadedColor color)
   {
      super(world, new Point3d(), new Angle3d());

      m_Color = color.makeClone();

      Polyhedron poly = buildPoly(id);
      setPolyhedron(poly, new Point3d(1, 1, 1));
   }

   private Polyhedron buildPoly(String id)
   {
      ArrayOf3dPoints pts = buildPoints();
      IndexingPolygon[] polys = buildPolygons();

      Polyhedron poly = new Polyhedron(pts, polys);
      poly.setId(id);

      return poly;
   }

   private ArrayOf3dPoints buildPoints()
   {
      // Seven front vertices (0-6) and their seven back counterparts (7-13); back vertex i+7
      // mirrors front vertex i.
      ArrayOf3dPoints pts = new ArrayOf3dPoints(14);

      // Front faces of the bracket
      final int l1 = -1;
      // Each wall spans from l1 to l2, so from -1 to 200 on both of its axes; vertex 0 is the
      // shared inner corner.
      final int l2 = 200;
      pts.setPoint(0, l1, l1, l1);
      pts.setPoint(1, l1, l1, l2);
      pts.setPoint(2, l1, l2, l2);
      pts.setPoint(3, l1, l2, l1);
      pts.setPoint(4, l2, l2, l1);
      pts.setPoint(5, l2, l1, l1);
      pts.setPoint(6, l2, l1, l2);

      // Back faces, offset by the thickness
      final int l0 = l1-m_Thickness;
      // With m_Thickness 5, l0 is -6: each back wall sits 5 units behind its front wall while
      // coordinates at l2 stay unchanged.
      pts.setPoint(7, l0, l0, l0);
      pts.setPoint(8, l0, l0, l2);
      pts.setPoint(9, l0, l2, l2);
      pts.setPoint(10, l0, l2, l0);
      pts.setPoint(11, l2, l2, l0);
      pts.setPoint(12, l2, l0, l0);
      pts.setPoint(13, l2, l0, l2);

      return pts;
   }

   private IndexingPolygon[] buildPolygons()
   {
      IndexingPolygon[] polys = new IndexingPolygon[12];

      // Order matters: ChartWorld attaches overlays by index, left to polygon 0, right to 1 and
      // base to 2.
      polys[0] = new RenderedPolygon("front-left", new int[] {0,1,2,3}, m_Color);
      polys[1] = new RenderedPolygon("front-right", new int[] {0,3,4,5}, m_Color);
      polys[2] = new RenderedPolygon("front-base", new int[] {0,5,6,1}, m_Color);

      polys[3] = new RenderedPolygon("back-left", new int[] {7,8,9,10}, m_Color);
      polys[4] = new RenderedPolygon("back-right", new int[] {7,10,11,12}, m_Color);
      polys[5] = new RenderedPolygon("back-base", new int[] {7,12,13,8}, m_Color);

      // Edge quads pair front vertices with their back copies at index +7, closing the six open
      // rims of the walls.
      polys[6] = new RenderedPolygon("left-edge", new int[] {1,8,9,2}, m_Color);
      polys[7] = new RenderedPolygon("left-top-edge", new int[] {2,9,10,3}, m_Color);
      polys[8] = new RenderedPolygon("right-top-edge", new int[] {3,10,11,4}, m_Color);
      polys[9] = new RenderedPolygon("right-edge", new int[] {4,11,12,5}, m_Color);
      polys[10] = new RenderedPolygon("right-bottom-edge", new int[] {5,12,13,6}, m_Color);
      polys[11] = new RenderedPolygon("left-bottom-edge", new int[] {6,13,8,1}, m_Color);

      return polys;
   }

   /**
    * Field initializers run after the super call and before buildPoly, so buildPoints sees 5.
    */
   private int m_Thickness = 5;
   private ShadedColor m_Color;
}
