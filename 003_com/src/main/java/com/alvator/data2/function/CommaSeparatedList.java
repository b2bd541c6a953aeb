/*
 * Joins values in arrival order into one string, with a comma before every value but the first;
 * duplicates are kept.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.util.StrBuffer;

/**
 * Compute a comma-separated list of the values
 */
public class CommaSeparatedList implements Function {

	public static final String SEPARATOR = ",";

	public Object clone() {
		return new CommaSeparatedList();
	}

	public String getName() {
		return "Comma Separated List";
	}

	/**
	 * m_HasValue, not the buffer length, decides on the comma. Example: "a", "b", "a" give
	 * "a,b,a".
	 */
	public void update(Object o) {
		if (m_HasValue) {
			m_Buffer.append(SEPARATOR);
		}
		m_HasValue = true;
		m_Buffer.append(o);
	}

	public void update(Object[] o) {
		for (int i = 0; i < o.length; i++) {
			update(o[i]);
		}
	}

	public Object getResult() {
		return m_Buffer.toString();
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.CommaSeparatedList", columnName);
	}

	/**
	 * Both fields are cleared together, since a leftover m_HasValue would start the next list with
	 * a comma.
	 */
	public void reset() {
		m_Buffer.resetLength();
		m_HasValue = false;
	}

	public DataType getResultType(DataType in) {
		return DataType.STRING;
	}

	public boolean equals (Object o) {
		return o != null && o.getClass() == getClass();
	}

	private StrBuffer m_Buffer = new StrBuffer();
	private boolean m_HasValue = false;

}
