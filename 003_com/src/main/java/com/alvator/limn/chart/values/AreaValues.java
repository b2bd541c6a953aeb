/*
 * Builds a solid extruded profile from a series of values. Each value becomes a four-point
 * cross-section at x = i*len that reaches from y=0 up to the value, with z at ±width/2. Four quads
 * join each pair of neighbouring sections, and two caps close the ends. The constructor uses a
 * width and spacing of 20 and installs the result with scale 1,1,1.
 */
package com.alvator.limn.chart.values;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.IndexingPolygon;
import com.alvator.limn.Object3d;
import com.alvator.limn.Polyhedron;
import com.alvator.limn.RenderedPolygon;
import com.alvator.limn.ShadedColor;
import com.alvator.limn.World;
import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

public class AreaValues extends Object3d
{
	public AreaValues(String id, World world, Point3d pos, Angle3d angle, ShadedColor color, double[] values)
	{
		super(world, pos, angle);

		Polyhedron poly = renderedValue(values, 20, 20, color);
		poly.setId(id);
		setPolyhedron(poly, new Point3d(1, 1, 1));
	}

	public static Polyhedron renderedValue(double[] values, int width, int len, ShadedColor color)
	{
		// For section n the points are: n at the base with z=+hw, n+1 at the value with z=+hw, n+2
		// at the value with z=-hw, and n+3 at the base with z=-hw.
		int noPoints = values.length * 4;
		double[] x = new double[noPoints];
		double[] y = new double[noPoints];
		double[] z = new double[noPoints];
		int xpos = 0;
		double hw = width / 2.0;

		for (int i = 0; i < values.length; i++)
		{
			int n = i * 4;
			x[n] = xpos;
			x[n + 1] = xpos;
			x[n + 2] = xpos;
			x[n + 3] = xpos;
			xpos += len;

			y[n] = 0;
			y[n + 1] = values[i];
			y[n + 2] = values[i];
			y[n + 3] = 0;

			z[n] = hw;
			z[n + 1] = hw;
			z[n + 2] = -hw;
			z[n + 3] = -hw;
		}

		ArrayOf3dPoints pts = new ArrayOf3dPoints(x, y, z, noPoints);
		// k values give 4(k-1) joining quads plus 2 caps, which is 4k-2 sides. For example, 3
		// values give 12 points and 10 sides. With no values the count is negative and creating
		// the array throws.
		int noSides = noPoints - 2;
		IndexingPolygon[] polygons = new IndexingPolygon[noSides];

		// For sections n..n+3 and n+4..n+7, the quads in order are the +z side, the top, the -z
		// side and the base.
		for (int i = 0; i < (values.length - 1); i++)
		{
			int n = i * 4;
			polygons[n] = new RenderedPolygon(n + "-0", new int[]{n, n + 1, n + 5, n + 4}, color);
			polygons[n + 1] = new RenderedPolygon(n + "-1", new int[]{n + 1, n + 2, n + 6, n + 5}, color);
			polygons[n + 2] = new RenderedPolygon(n + "-2", new int[]{n + 2, n + 3, n + 7, n + 6}, color);
			polygons[n + 3] = new RenderedPolygon(n + "-3", new int[]{n + 3, n, n + 4, n + 7}, color);
		}

		// The caps come after all joining quads. The first closes section 0 and the second closes
		// the last section, so a single value yields just the two caps.
		polygons[noSides - 2] = new RenderedPolygon("start", new int[]{0, 3, 2, 1}, color);
		polygons[noSides - 1] = new RenderedPolygon("end", new int[]{noPoints - 1, noPoints - 4, noPoints - 3, noPoints - 2}, color);

		return new Polyhedron(pts, polygons);
	}
}
