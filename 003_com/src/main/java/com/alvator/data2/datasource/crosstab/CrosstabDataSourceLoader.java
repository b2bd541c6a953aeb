/*
 * Builds a cross-tab data source from a property model: load resolves the named data source
 * driver, caches its data as a table and wraps that in a cube. It then adds a row hierarchy, a
 * column dimension and measures, each read from child models under a fixed property key. The
 * string constants are those keys and the calculation tags. Any failure during load is logged and
 * turned into a null return rather than thrown.
 */
package com.alvator.data2.datasource.crosstab;

import com.alvator.data2.DSMDataSourceManager;
import com.alvator.data2.DataException;
import com.alvator.data2.DataTable;
import com.alvator.data2.IDataSource;
import com.alvator.data2.function.Average;
import com.alvator.data2.function.Count;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.Max;
import com.alvator.data2.function.Min;
import com.alvator.data2.function.NullFunction;
import com.alvator.data2.function.StandardDeviation;
import com.alvator.data2.function.Sum;
import com.alvator.data2.function.Variance;
import com.alvator.data2.olap.Cube;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.data2.olap.CubeHelper;
import com.alvator.data2.olap.IDimension;
import com.alvator.data2.olap.Level;
import com.alvator.data2.olap.Measure;
import com.alvator.legacy.sav.IModel;

import org.apache.log4j.Logger;

public class CrosstabDataSourceLoader {
	public static CubeDataSource load(DSMDataSourceManager dataSourceManager, IModel model) {
		String name = model.getPropertyValue(NAME);
		String datadriver = model.getPropertyValue(DATASOURCEDRIVER);

		try {
			// The manager is passed as the first argument of its own lookup call, together with
			// the driver name read from the model.
			IDataSource actualDataSource =
					dataSourceManager.getDataSource(dataSourceManager, datadriver);
			// The whole source is materialised into a table here, before the cube and its levels
			// are built over it.
			DataTable table = DataTable.build(actualDataSource);

			Cube cube = new Cube(table);

			IDimension derivedRow = loadRowHeaders(cube, model);
			IDimension derivedColumn = loadColumnHeaders(cube, model);

			Measure[] measures = loadValues(cube, model);

			return new CrossTabDataSource(name, cube, derivedRow, derivedColumn, measures);
		} catch (Exception ex) {
			m_Logger.error("CubeDataSource load:" + ex.getMessage());
			if (m_Logger.isDebugEnabled()) {
				ex.printStackTrace(System.err);
			}
		}
		return null;
	}

	/**
	 * Creates one level per child of "Row Headers", in child order, and groups them into a single
	 * hierarchy named "Row"; with no children the hierarchy gets an empty level array.
	 */
	public static IDimension loadRowHeaders(Cube cube, IModel model) {
		IModel m = model.getModel(ROWHEADERS);
		String[] rows = getStringArray(m, FIELDNAME);

		Level[] levels = new Level[rows.length];
		for (int i=0; i<rows.length; i++) {
			levels[i] = cube.createLevel(rows[i]);
		}

		return cube.createHierarchy("Row", levels);
	}

	public static IDimension loadColumnHeaders(Cube cube, IModel model) {
		IModel m = model.getModel(COLUMNHEADERS);
		// Only the first child of "Column Headers" is used; extra children are ignored, and an
		// empty list throws ArrayIndexOutOfBoundsException.
		String column = getStringArray(m, FIELDNAME)[0];

		return cube.createDimension(cube.createLevel(column));
	}

	public static Measure[] loadValues(final Cube cube, final IModel model) throws DataException {
		final IModel mod = model.getModel(VALUES);
		// Adapts the "Values" children to the helper's callback interface: getCount reports one
		// measure per child, and each getFunctionInfo returns the field name, the calculation tag
		// and a null third entry.
		CubeHelper.MeasureInfoSet info = new CubeHelper.MeasureInfoSet() {
				@Override
				public int getCount() {
					return mod.getModelCount();
				}

				@Override
				public String[] getFunctionInfo(int i) {
					IModel m = mod.getModel(i);
					return new String[] {
						m.getPropertyValue(FIELDNAME),
						m.getPropertyValue(CALCULATION),
						null
					};
				}

				@Override
				public Cube getCube() {
					return cube;
				}
			};
		return CubeHelper.buildMeasures(info);
	}

	/**
	 * Returns one value per child model, read from the given property, in child order; an empty
	 * model yields an empty array.
	 */
	private static String[] getStringArray(IModel model, String tag) {
		String[] str = new String[model.getModelCount()];
		for (int i=0; i<str.length; i++) {
			str[i] = model.getModel(i).getPropertyValue(tag);
		}
		return str;
	}

	/**
	 * Maps a calculation tag to a new aggregate instance, for example "StdDev" to
	 * StandardDeviation. Calling equals on the constant lets a null tag fall through, like any
	 * unknown tag, to NullFunction.
	 */
	public static Function getFunction(String tag) {
		if (AVERAGE.equals(tag)) {
			return new Average();
		}
		if (COUNT.equals(tag)) {
			return new Count();
		}
		if (MAXIMUM.equals(tag)) {
			return new Max();
		}
		if (MINIMUM.equals(tag)) {
			return new Min();
		}
		if (SUM.equals(tag)) {
			return new Sum();
		}
		if (STANDARD_DEVIATION.equals(tag)) {
			return new StandardDeviation();
		}
		if (VARIANCE.equals(tag)) {
			return new Variance();
		}
		return new NullFunction();
	}

	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String DESCRIPTION = "Description";
	public static final String DATASCHEMA = "Dataschema";
	public static final String DATASOURCEDRIVER = "Data Source Driver";

	public static final String ROWHEADERS = "Row Headers";
	public static final String COLUMNHEADERS = "Column Headers";
	public static final String FIELDNAME = "Field Name";

	public static final String VALUES = "Values";
	public static final String CALCULATION = "Calculation";
	public static final String AVERAGE = "Avg";
	public static final String COUNT = "Count";
	public static final String MAXIMUM = "Max";
	public static final String MINIMUM = "Min";
	public static final String SUM = "Sum";
	public static final String STANDARD_DEVIATION = "StdDev";
	public static final String VARIANCE = "Var";

	/**
	 * Shared by every load call, and used only on failure.
	 */
	public static Logger m_Logger = Logger.getLogger(CrosstabDataSourceLoader.class);
}
