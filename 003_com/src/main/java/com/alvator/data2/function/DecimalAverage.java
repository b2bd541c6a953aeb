/*
 * Averages BigDecimal values by summing them exactly with add and dividing once at the end; values
 * of any other type are skipped.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

/**
 * Compute the arithmetic average of values
 */
public class DecimalAverage implements Function {

	public Object clone() {
		return new DecimalAverage();
	}

	public String getName() {
		return "Average";
	}

	public void update(Object o) {
		if (o instanceof BigDecimal) {
			m_Value = m_Value.add((BigDecimal)o);
		    ++m_Count;
		}
	}

	public void update(Object[] o) {
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof BigDecimal) {
				m_Value = m_Value.add((BigDecimal)o[i]);
			    ++m_Count;
			}
		}
	}

	public Object getResult() {
		if (m_Count == 0) {
			// BigDecimal cannot represent NaN, so there is no average
			return null;
		}
		// The division is rounded by DecimalHelper.MATH_CONTEXT. Example: 1.5 and 2.5 sum to 4.0,
		// and 4.0 / 2 gives 2.0.
		return m_Value.divide(new BigDecimal(m_Count), DecimalHelper.MATH_CONTEXT);
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Average", columnName);
	}

	public DataType getResultType(DataType in) {
		return DataType.DECIMAL;
	}

	/**
	 * The sum goes back to BigDecimal.ZERO, not null, because update adds to it directly.
	 */
	public void reset() {
		m_Value = BigDecimal.ZERO;
		m_Count = 0;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	private BigDecimal m_Value = BigDecimal.ZERO;
	private int m_Count;

}
