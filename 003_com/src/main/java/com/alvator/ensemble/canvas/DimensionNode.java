/*
 * Describes a named dimension whose path is an ordered list of SortNode children attached through
 * Owns relationships. The path can be given as nodes to the constructor or as a slash-separated
 * "Path" property.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;

import java.util.Map;

public class DimensionNode extends Node {
	private String m_Name;

	public DimensionNode() {
	}

	public DimensionNode(String name, SortNode[] path) {
		m_Name = name;

		for (int i = 0; i < path.length; i++) {
			SortNode sn = path[i];
			// A SortNode subclass is replaced by a plain SortNode copy, so only exact SortNode
			// instances become children.
			if (sn.getClass() != SortNode.class)
				sn = new SortNode(sn);
			connectTo(sn, RelType.Owns);
		}
	}

	public String getName() {
		return m_Name;
	}

	public SortNode[] getPath() {
		RelCol relCol = getOutRelCol(RelType.Owns);
		SortNode[] path = new SortNode[relCol.getCount()];
		for (int i = 0; i < path.length; i++)
			path[i] = (SortNode) relCol.getItem(i).getDestination();

		return path;
	}

	public Map<String, String> getProperties() {
		Map<String, String> map = super.getProperties();
		map.put("Name", m_Name); //$NON-NLS-1$
		return map;
	}

	public void setProperty(String name, String value) {
		if (name.equals("Name")) //$NON-NLS-1$
			m_Name = value;
		else if (name.equals("Path")) { //$NON-NLS-1$
			// For instance, "Year/Month" adds two SortNodes named Year and Month, each ascending
			// and grouped on each value, after any children already present.
			String[] items = value.split("/"); //$NON-NLS-1$
			for (int i = 0; i < items.length; i++) {
				SortNode sn = new SortNode();
				sn.setName(items[i]);
				sn.setSortOrder("Ascending"); //$NON-NLS-1$
				sn.setGroupOn("Each Value"); //$NON-NLS-1$
				connectTo(sn, RelType.Owns);
			}
		} else
			super.setProperty(name, value);
	}
}
