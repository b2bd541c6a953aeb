package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.util.Date;

/**
 * Compute the arithmetic average of date values
 *
 * The first date is taken as a baseline, and the differences of the
 * subsequent dates from that baseline are averaged.
 */
public class DateAverage implements Function {

	public Object clone() {
		return new DateAverage();
	}

	public String getName() {
		return "DateAverage";
	}

	/**
	 * The first date becomes the baseline and counts with an offset of 0. Later dates add their
	 * offset from it.
	 */
	public void update(Object o) {
		if (o instanceof Date) {
            if (m_Count == 0) {
                m_Baseline = ((Date) o).getTime();
            }
            else {
                m_Value += ((Date) o).getTime() - m_Baseline;
            }
            ++m_Count;
		}
	}

	public void update(Object[] o) {
		for (int i = 0; i < o.length; i++) {
            if (o[i] instanceof Date) {
                if (m_Count == 0) {
                    m_Baseline = ((Date) o[i]).getTime();
                }
                else {
                    m_Value += ((Date) o[i]).getTime() - m_Baseline;
                }
                ++m_Count;
            }
		}
	}

	/**
	 * Example: 1000, 1400 and 1600 ms give offsets 0+400+600=1000 over 3 values. The offset
	 * average is truncated to 333, so the result is 1333. With no dates the result is null.
	 */
	public Object getResult() {
		if (m_Count == 0)
			return null;
		return new Date(m_Baseline + (m_Value / m_Count));
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.DateAverage", columnName);
	}

	public DataType getResultType(DataType in) {
		return DataType.DATE;
	}

	public void reset() {
		m_Baseline = 0L;
		m_Value = 0L;
		m_Count = 0;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

    private long m_Baseline;
	private long m_Value;
	private int m_Count;
}
