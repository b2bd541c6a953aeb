/*
 * Mutable holder for a column's name, type string and not-null flag; the no-argument constructor
 * leaves name and type null and the flag false.
 */
package com.alvator.relational;

public class Column {
	public Column() {
	}
	
	public Column(String name) {
		m_Name = name;
	}
	
	public String getName() {
		return m_Name;
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	public String getType() {
		return m_Type;
	}
	
	public void setType(String type) {
		m_Type = type;
	}
	
	public boolean isNotNull() {
		return m_NotNull;
	}
	
	public void setNotNull(boolean notNull) {
		m_NotNull = notNull;
	}	

	private String m_Name;
	private String m_Type;
	private boolean m_NotNull;
}
