/*
 * Builds one Primitives piece for each pair of neighbouring random values, passing both heights,
 * and places the pieces 20 apart along x. Each piece is wrapped in a Value object created with the
 * world, and no reference to it is kept here.
 */
package com.alvator.limn.chart.values;

import com.alvator.limn.Object3d;
import com.alvator.limn.Polyhedron;
import com.alvator.limn.Primitives;
import com.alvator.limn.ShadedColor;
import com.alvator.limn.World;
import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

class Values2
{
	public Values2(World world, Point3d pos, Angle3d angle, ShadedColor color)
	{
		double[] values = new double[10];
		for (int i = 0; i < values.length; i++)
			values[i] = 10 + (Math.random() * 80);

		int xpos = 0;
		// Each piece needs value i+1, so the loop stops one early; 10 values give 9 pieces.
		for (int i = 0; i < values.length - 1; i++)
		{
			Polyhedron poly = Primitives.buildValue(values[i], values[i + 1], 20, 20, xpos, 20, color);
			new Value(world, pos, angle, poly);
			xpos += 20;
		}
	}

	private static class Value extends Object3d
	{
		public Value(World world, Point3d pos, Angle3d angle, Polyhedron poly)
		{
			super(world, pos, angle);
			setPolyhedron(poly, new Point3d(1, 1, 1));
		}
	}
}
