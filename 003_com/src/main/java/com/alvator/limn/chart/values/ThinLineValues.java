/*
 * Builds a thin band through 10 random values in [10,90). It calls LineValues.renderedValue with a
 * thickness of 5 instead of 20, keeping a depth and spacing of 20.
 */
package com.alvator.limn.chart.values;

import com.alvator.limn.Object3d;
import com.alvator.limn.Polyhedron;
import com.alvator.limn.ShadedColor;
import com.alvator.limn.World;
import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

public class ThinLineValues extends Object3d
{
	public ThinLineValues(String id, World world, Point3d pos, Angle3d angle, ShadedColor color)
	{
		super(world, pos, angle);

		double[] values = new double[10];
		for (int i = 0; i < values.length; i++)
			values[i] = 10 + (Math.random() * 80);

		// The arguments are width 20, height 5 and spacing 20, so each section spans 5 units in y
		// around its value.
		Polyhedron poly = LineValues.renderedValue(values, 20, 5, 20, color);
		poly.setId(id);
		setPolyhedron(poly, new Point3d(1, 1, 1));
	}
}
