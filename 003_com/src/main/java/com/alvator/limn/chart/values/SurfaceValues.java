/*
 * Builds a solid profile that rises from y=0 to each of 10 random values in [10,90). The geometry
 * is the same as in AreaValues.renderedValue. The sections, spaced 20 apart along x and 20 deep in
 * z, are joined by quads and closed with caps. The result is installed with scale 1,1,1.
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

public class SurfaceValues extends Object3d
{
	public SurfaceValues(String id, World world, Point3d pos, Angle3d angle, ShadedColor color)
	{
		super(world, pos, angle);

		double[] values = new double[10];
		for (int i = 0; i < values.length; i++)
			values[i] = 10 + (Math.random() * 80);

		Polyhedron poly = renderedValue(values, 20, 20, color);
		poly.setId(id);
		setPolyhedron(poly, new Point3d(1, 1, 1));
	}

	public static Polyhedron renderedValue(double[] values, int width, int len, ShadedColor color)
	{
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

			// Points n and n+3 sit on the base and n+1 and n+2 sit at the value, so each section
			// is a rectangle standing on y=0.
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
		// For example, 10 values give 40 points, 36 joining quads and 2 caps, 38 sides in all.
		int noSides = noPoints - 2;
		IndexingPolygon[] polygons = new IndexingPolygon[noSides];

		// Each iteration joins section i to section i+1, so the last section is closed only by the
		// end cap.
		for (int i = 0; i < (values.length - 1); i++)
		{
			int n = i * 4;
			polygons[n] = new RenderedPolygon(n + "-0", new int[]{n, n + 1, n + 5, n + 4}, color);
			polygons[n + 1] = new RenderedPolygon(n + "-1", new int[]{n + 1, n + 2, n + 6, n + 5}, color);
			polygons[n + 2] = new RenderedPolygon(n + "-2", new int[]{n + 2, n + 3, n + 7, n + 6}, color);
			polygons[n + 3] = new RenderedPolygon(n + "-3", new int[]{n + 3, n, n + 4, n + 7}, color);
		}

		// The caps take the last two slots, after the 4(k-1) joining quads.
		polygons[noSides - 2] = new RenderedPolygon("start", new int[]{0, 3, 2, 1}, color);
		polygons[noSides - 1] = new RenderedPolygon("end", new int[]{noPoints - 1, noPoints - 4, noPoints - 3, noPoints - 2}, color);

		return new Polyhedron(pts, polygons);
	}
}
