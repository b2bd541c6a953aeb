/*
 * Sums numeric values as doubles and counts them, skipping any value that is not a Number, such as
 * null or a string.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

/**
 * Compute the arithmetic average of values
 */
public class Average implements Function {

	public Object clone() {
		return new Average();
	}

	public String getName() {
		return "Average";
	}

	public void update(Object o) {
		if (o instanceof Number) {
			m_Value += ((Number) o).doubleValue();
			m_Count++;
		}
	}

	public void update(Object[] o) {
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof Number) {
				m_Value += ((Number) o[i]).doubleValue();
				m_Count++;
			}
		}
	}

	/**
	 * Example: 2, 3 and "x" give 5.0 / 2 = 2.5. With no numbers the result is 0.0 / 0, which is
	 * NaN.
	 */
	public Object getResult() {
		return new Double(m_Value / m_Count);
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Average", columnName);
	}

	public DataType getResultType(DataType in) {
		return DataType.DOUBLE;
	}

	public void reset() {
		m_Value = 0.0d;
		m_Count = 0;
	}

	/**
	 * Any two instances are equal, whatever values they have taken in.
	 */
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	private double m_Value;
	private int m_Count;

}
