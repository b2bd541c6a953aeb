/*
 * Named set of columns kept in a TreeMap keyed by column name, so iteration follows sorted names.
 */
package com.alvator.relational;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Table {
	public Table() {
	}
	
	public Table(String name) {
		m_Name = name;
	}
	
	public String getName() {
		return m_Name;
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	public void addColumn(Column col) {
		// The key is read once here: a column with an existing name replaces the old one, and
		// renaming the column later does not move its key. A null name throws
		// NullPointerException.
		m_Columns.put(col.getName(), col);
	}
	
	public Iterator<Column> getColumnIterator() {
		return m_Columns.values().iterator();
	}
	
	public Column getColumn(String name) {
		return m_Columns.get(name);
	}
	
	public Map<String, Column> getColumnMap() {
		return Collections.unmodifiableMap(m_Columns);
	}
	
	private String m_Name;
	private Map<String, Column> m_Columns = new TreeMap<>();
}
