/*
 * A DecimalPercent100 that also marks itself as a NestedFunction, with its own name and result
 * label.
 */
package com.alvator.data2.function;

import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

public class DecimalNestedPercent100 extends DecimalPercent100 implements NestedFunction {

	/**
	 * The copy carries over the inherited m_Total, so it starts from the same total as the
	 * original.
	 */
	public Object clone() {
		DecimalNestedPercent100 ret = new DecimalNestedPercent100();
		ret.m_Total = m_Total;
		return ret;
	}

	public String getName() {
		return "Nested Percent100";
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.NestedPercent100", columnName);
	}

}
