/*
 * Holds one join pair, a secondary column name and a primary column name. The pair is saved
 * through getProperties under the keys "Secondary" and "Primary" and restored through setProperty.
 * With the no-argument constructor both names stay null until setProperty fills them. Any other
 * property name is passed on to Node.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;

import java.util.Map;

/**
 * Represents one column or expression to be considered when joining two datasets.
 *
 */
public class JoinNode extends Node
{
	private String m_Secondary;
	private String m_Primary;

	public JoinNode()
	{
	}

	public JoinNode(String secondary, String primary)
	{
		m_Secondary = secondary;
		m_Primary = primary;
	}

	public String getSecondary()
	{
		return m_Secondary;
	}

	public String getPrimary()
	{
		return m_Primary;
	}

	@Override
	public Map<String, String> getProperties()
	{
		Map<String, String> map = super.getProperties();
		map.put("Secondary", m_Secondary); // NON-NLS
		map.put("Primary", m_Primary); // NON-NLS
		return map;
	}

	@Override
	public void setProperty(String name, String value)
	{
		if (name.equals("Secondary")) // NON-NLS
			m_Secondary = value;
		else if (name.equals("Primary")) // NON-NLS
			m_Primary = value;
		else
			super.setProperty(name, value);
	}
}
