/*
 * Keeps distinct values in a TreeSet and joins them, in sorted order, with commas only when the
 * result is asked for.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.util.StrBuffer;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class CommaSeparatedSet implements Function {

	public static final String SEPARATOR = ",";

	public Object clone() {
		return new CommaSeparatedSet();
	}

	public String getName() {
		return "Comma Separated Set";
	}

	public void update(Object o) {
		// TreeSet's natural ordering needs mutually comparable values: null, or a mix such as a
		// String and an Integer, throws here.
		m_Set.add(o);
	}

	public void update(Object[] o) {
		for (int i = 0; i < o.length; i++) {
			update(o[i]);
		}
	}

	/**
	 * Example: updates "b", "a", "b" give "a,b", because the set drops the duplicate and sorts the
	 * rest.
	 */
	public Object getResult() {
		StrBuffer sb = new StrBuffer();
		for (Iterator<?> it = m_Set.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(SEPARATOR);
			}
		}
		return sb.toString();
	}

	public String getResultName(String columnName) {
		return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.CommaSeparatedSet", columnName);
	}

	public void reset() {
		m_Set.clear();
	}

	public DataType getResultType(DataType in) {
		return DataType.STRING;
	}

	public boolean equals (Object o) {
		return o != null && o.getClass() == getClass();
	}

	private Set<Object> m_Set = new TreeSet<Object>();

}
