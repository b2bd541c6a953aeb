/*
 * Gives a type name for a DataType and renders a value of that type as a string.
 */
package com.alvator.relational;

import com.alvator.data2.DataType;

public interface DataTypeMapper {
	public String getTypeName(DataType type);
	public String getValue(DataType type, Object obj);
}
