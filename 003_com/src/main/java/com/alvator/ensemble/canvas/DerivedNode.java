/*
 * Holds one derived column as a graph node. Its name, data type and value are kept in fields, and
 * its attributes as owned AttributeNode children. The three fields appear in the generic property
 * map under "Name", "DataType" and "Value", with the type stored by its type name.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DerivedNode extends Node {
	private String m_Name;
	private DataType m_Type;
	private String m_Value;

	public DerivedNode() {
	}

	public DerivedNode(String name, DataType type, String value, DataAttributes attrs) {
		m_Name = name;
		m_Type = type;
		m_Value = value;

		// A null attrs gives a node with no attribute children, and getAttributes then returns an
		// empty DataAttributes.
		if (attrs != null) {
			for (DataAttribute da : attrs.getAttributes()) {
				AttributeNode an = new AttributeNode(da);
				connectTo(an, RelType.Owns);
			}
		}
	}

	public String getName() {
		return m_Name;
	}

	public DataType getType() {
		return m_Type;
	}

	public String getValue() {
		return m_Value;
	}

	/**
	 * Builds a new DataAttributes on each call from the owned AttributeNode children, in index
	 * order.
	 */
	public DataAttributes getAttributes() {
		RelCol rc = getOutRelCol(RelType.Owns);
		List<DataAttribute> attrs = new ArrayList<DataAttribute>();
		int count = rc.getCount();
		for (int i = 0; i < count; i++) {
			AttributeNode an = (AttributeNode) rc.getItem(i).getDestination();
			attrs.add(an.getDataAttribute());
		}

		return new DataAttributes(attrs);
	}

	public Map<String, String> getProperties() {
		Map<String, String> map = super.getProperties();
		map.put("Name", m_Name); //$NON-NLS-1$
		map.put("DataType", m_Type.getTypeName()); //$NON-NLS-1$
		map.put("Value", m_Value); //$NON-NLS-1$
		return map;
	}

	/**
	 * Names other than the three fields pass to the superclass; "DataType" is turned back into a
	 * DataType through getInstance.
	 */
	public void setProperty(String name, String value) {
		if (name.equals("Name")) //$NON-NLS-1$
			m_Name = value;
		else if (name.equals("DataType")) //$NON-NLS-1$
			m_Type = DataType.getInstance(value);
		else if (name.equals("Value")) //$NON-NLS-1$
			m_Value = value;
		else
			super.setProperty(name, value);
	}
}
