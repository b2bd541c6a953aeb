package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compute the median value
 *
 * If there is an odd number of values, the median is the middle value after sorting.
 * If there is an even number of values, the median is the average of the middle two values.
 */
public class DecimalMedian implements Function {

	public Object clone() {
		return new DecimalMedian();
	}

	public String getName() {
		return "Median";
	}

	public void update(Object o) {
		if (o instanceof BigDecimal) {
			m_Values.add((BigDecimal) o);
		}
	}

	public void update(Object[] o) {
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof BigDecimal) {
				m_Values.add((BigDecimal) o[i]);
			}
		}
	}

	public Object getResult() {
		// Sorts the collected list in place, so the stored order changes.
		Collections.sort(m_Values);
		int count = m_Values.size();
		if (count == 0) {
			return null;
		}
		else if ((count & 1) == 1) {
			return m_Values.get(count / 2);
		}
		else {
			// An even count averages the two middle elements. Example: 1, 3, 5, 7 give (3+5)/2 =
			// 4.
			int half = count / 2;
			BigDecimal first = m_Values.get(half - 1);
			BigDecimal second = m_Values.get(half);
			return first.add(second).divide(new BigDecimal(2),DecimalHelper.MATH_CONTEXT);
		}
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Median", columnName);
	}

	public DataType getResultType(DataType in) {
		return DataType.DECIMAL;
	}

	public void reset() {
		m_Values.clear();
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	private List<BigDecimal> m_Values = new ArrayList<>();

}
