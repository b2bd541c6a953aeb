/*
 * Defines a cross-tab data source as a cube data source with one row dimension and one column
 * dimension, passing each into the parent constructor as a single-element array together with the
 * cube and measures.
 */
package com.alvator.data2.datasource.crosstab;

import com.alvator.data2.DataException;
import com.alvator.data2.olap.Cube;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.data2.olap.IDimension;
import com.alvator.data2.olap.Measure;

public class CrossTabDataSource extends CubeDataSource {
	public CrossTabDataSource(String name, Cube cube, IDimension row, IDimension column, Measure[] measures) throws DataException {
		super(name, cube, new IDimension[] {row}, new IDimension[] {column}, measures);
	}

	/**
	 * Ignores the measure and trims one trailing character, so a base name "Total1" becomes
	 * "Total"; an empty base name gives substring(0, -1), which throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String buildColumnName(String baseName, Measure m) {
		// Drop the last character of the base name.
		return baseName.substring(0, baseName.length() - 1);
	}
}
