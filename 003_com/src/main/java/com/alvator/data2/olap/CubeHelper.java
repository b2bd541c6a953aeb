/*
 * Turns measure descriptions into Measure objects on a cube. Each aggregate function is looked up
 * by name for double data through the IFunctionFactory obtained from Elixir.
 */
package com.alvator.data2.olap;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.alvator.data2.DataType;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.IFunctionFactory;

public class CubeHelper
{
	public static final DataType CUBE_DATA_TYPE = DataType.DOUBLE;

	public static Measure[] buildMeasures(MeasureInfoSet measureInfo) throws DataException
	{
		IFunctionFactory ff = Elixir.get(IFunctionFactory.class);
		Measure[] measures = new Measure[measureInfo.getCount()];
		Cube cube = measureInfo.getCube();
		assert cube != null;
		for (int i = 0; i < measures.length; i++)
		{
			String[] info = measureInfo.getFunctionInfo(i);
			// Every measure uses CUBE_DATA_TYPE, so the function name is resolved for double
			// values only.
			Function fn = ff.getFunction(CUBE_DATA_TYPE, info[MeasureInfoSet.FUNCTION_NAME]);
			measures[i] = cube.createMeasure(info[MeasureInfoSet.NAME], fn, info[MeasureInfoSet.PATTERN]);
		}
		return measures;
	}

	/**
	 * Supplies the cube, the measure count, and for each index a string array read at positions
	 * NAME, FUNCTION_NAME and PATTERN.
	 */
	public static interface MeasureInfoSet
	{
		public static final int NAME = 0;
		public static final int FUNCTION_NAME = 1;
		public static final int PATTERN = 2;
		Cube getCube();
		int getCount();
		String[] getFunctionInfo(int i);
	}
}
