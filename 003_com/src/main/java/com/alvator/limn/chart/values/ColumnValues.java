/*
 * Builds one box per value that is above zero, spaced along x. Values of zero or less leave an
 * empty slot, so x positions stay tied to value indexes. Each box is wrapped in a Value object
 * created with the given world, and its polyhedron is kept in a list in creation order.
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

import java.util.ArrayList;
import java.util.List;

public class ColumnValues
{
	/**
	 * Uses fixed sizes: width 20, inset 2 and spacing 20, placed at the given position and angle.
	 */
	public ColumnValues(String id, World world, Point3d pos, Angle3d angle, ShadedColor color, double[] values)
	{
		int xpos = 0;
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] > 0)
			{
				Polyhedron poly = buildValue(values[i], 20, 2, xpos, 20, color);
				// The Value object is not kept here; only its polyhedron is stored.
				Value value = new Value(world, pos, angle, poly);
				value.setId(id + "." + i);
				m_Polyhedrons.add(poly);
			}

			xpos += 20;
		}
	}

	/**
	 * The spacing is xInc and the depth is zWidth, with an inset of zWidth/5 in integer division,
	 * so zWidth 12 gives an inset of 2. Each box is placed at z = zPos - zWidth/2 with a default
	 * angle. A null element throws.
	 */
	public ColumnValues(String id, World world, Number[] values, int xInc, int zPos, int zWidth, ShadedColor color)
	{
		int xpos = 0;
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].doubleValue() > 0)
			{
				Polyhedron poly = buildValue(values[i].doubleValue(), zWidth, zWidth/5, xpos, xInc, color);
				Value value = new Value(world, new Point3d(0, 0, zPos - zWidth/2), new Angle3d(), poly);
				value.setId(id + "." + i);
				m_Polyhedrons.add(poly);
			}

			xpos += xInc;
		}
	}

	/**
	 * The index counts only the boxes that were kept. For values {5, 0, 7}, index 1 returns the
	 * box for value 7.
	 */
	public Polyhedron getPolyhedron(int idx)
	{
		return m_Polyhedrons.get(idx);
	}

	private List<Polyhedron> m_Polyhedrons = new ArrayList<Polyhedron>();

	private static class Value extends Object3d
	{
		public Value(World world, Point3d pos, Angle3d angle, Polyhedron poly)
		{
			super(world, pos, angle);
			setPolyhedron(poly, new Point3d(1, 1, 1));
		}
	}

	/**
	 * Builds a box from x = xpos+inset to xpos+len-inset, from y 0 to height, and from z -width/2
	 * to +width/2. For example, xpos 40, len 20 and inset 2 give x from 42 to 58. Vertices 0-3
	 * form the left section and 4-7 the right section.
	 */
	public static Polyhedron buildValue(double height, int width, int inset, int xpos, int len, ShadedColor color)
	{
		int noPoints = 8;
		double hw = width / 2.0;
		double[] x = new double[8];
		double[] y = new double[8];
		double[] z = new double[8];

		double left = xpos + inset;
		x[3] = left;
		x[2] = left;
		x[1] = left;
		x[0] = left;

		double right = xpos + len - inset;
		x[7] = right;
		x[6] = right;
		x[5] = right;
		x[4] = right;

		y[0] = 0;
		y[1] = height;
		y[2] = height;
		y[3] = 0;
		y[4] = 0;
		y[5] = height;
		y[6] = height;
		y[7] = 0;

		z[0] = hw;
		z[1] = hw;
		z[2] = -hw;
		z[3] = -hw;
		z[4] = hw;
		z[5] = hw;
		z[6] = -hw;
		z[7] = -hw;

		ArrayOf3dPoints pts = new ArrayOf3dPoints(x, y, z, 8);
		int noSides = 6;
		IndexingPolygon[] polygons = new IndexingPolygon[6];

		// Polygon ids include the colour's string form.
		polygons[0] = new RenderedPolygon("p0-" + color, new int[]{0, 1, 5, 4}, color);
		polygons[1] = new RenderedPolygon("p1-" + color, new int[]{1, 2, 6, 5}, color);
		polygons[2] = new RenderedPolygon("p2-" + color, new int[]{2, 3, 7, 6}, color);
		polygons[3] = new RenderedPolygon("p3-" + color, new int[]{3, 0, 4, 7}, color);
		// Faces 4 and 5 close the left section (0-3) and the right section (4-7).
		polygons[4] = new RenderedPolygon("p4-" + color, new int[]{2, 1, 0, 3}, color);
		polygons[5] = new RenderedPolygon("p5-" + color, new int[]{4, 5, 6, 7}, color);

		return new Polyhedron(pts, polygons);
	}
}
