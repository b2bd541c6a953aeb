/*
 * Holds one flattened XML row as a fixed-size array of values, set and read by column index.
 */
package com.alvator.data2.datasource.xmlold;

public final class XMLRowValues {

	private final Object[] m_Columns;

	public XMLRowValues(int sz){
		m_Columns = new String[sz];
	}

	public void setItemAt(Object s, int index) {
		m_Columns[index] = s;
	}

	public int getSize() {
		return m_Columns.length;
	}

	public Object getItemAt(int i) {
		return m_Columns[i];
	}

}
