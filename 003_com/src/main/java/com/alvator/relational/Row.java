/*
 * Holds a row's values keyed by column name in a TreeMap, so names iterate in sorted order.
 * getValues returns a read-only view that still shows later additions.
 */
package com.alvator.relational;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class Row {
	public Row() {
	}
	
	public Row(Table t) {
		m_Table = t;
	}
	
	public Table getTable() {
		return m_Table;
	}
	
	public void setTable(Table t) {
		m_Table = t;
	}
	
	/**
	 * Adding an existing name replaces its value; a null name throws NullPointerException under
	 * TreeMap's natural ordering.
	 */
	public void addValue(String name, String value) {
		m_Values.put(name, value);
	}
	
	public Map<String, String> getValues() {
		return Collections.unmodifiableMap(m_Values);
	}
	
	private Table m_Table;
	private Map<String, String> m_Values = new TreeMap<>();
}
