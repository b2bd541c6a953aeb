/*
 * Gathers every value passed in, nulls and duplicates included, into one list in arrival order.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.util.ArrayList;
import java.util.List;

public class Collect implements Function {

	public Object clone() {
		return new Collect();
	}

	public String getName() {
		return "Collect";
	}

	/**
	 * Returns the list itself, not a copy, so a later update or reset changes what the caller
	 * holds.
	 */
	public Object getResult() {
		return m_Values;
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Collect", columnName);
	}

	public DataType getResultType(DataType in) {
		return DataType.UNKNOWN;
	}

	public void reset() {
		m_Values.clear();
	}

	public void update(Object o) {
		m_Values.add(o);
	}

	public void update(Object[] o) {
		for (Object oi : o) {
			m_Values.add(oi);
		}
	}

	private final List<Object> m_Values = new ArrayList<Object>();

}
