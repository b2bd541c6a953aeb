/*
 * Counts values of any kind, null included, rather than summing them; an array adds its length.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

/**
 * Compute the count of values
 */
public class Count implements Function {

	public Object clone() {
		return new Count();
	}

	public String getName() {
		return "Count";
	}

	public void update(Object o) {
	    ++m_Value;
    }

    public void update(Object[] o) {
        m_Value += o.length;
    }

    /**
     * Example: three single updates and one array of two give 5, returned as a Long.
     */
    public Object getResult() {
        return new Long(m_Value);
    }

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Count", columnName);
	}

    public void reset() {
        m_Value = 0;
    }

    public DataType getResultType(DataType in) {
    	return DataType.LONG;
    }

	public boolean equals (Object o) {
		return o != null && o.getClass() == getClass();
	}

	private int m_Value;

}
