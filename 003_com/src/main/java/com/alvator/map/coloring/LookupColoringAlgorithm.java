/*
 * Colours items by exact match of their value against a table of key=colour pairs parsed from the
 * config.
 */
package com.alvator.map.coloring;

import com.alvator.map.FillData;
import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class LookupColoringAlgorithm implements IColoringAlgorithm {
	@Override
	public void setConfig(String s) {
		// Entries without '=' or with an empty key or colour are skipped, and a later duplicate
		// key overrides an earlier one. Keys are stored as strings, so an item matches only when
		// its value equals a key string; unmatched items get a null colour.
		for (String ss : s.split("\\|")) {
			int idx = ss.indexOf('=');
			if (idx < 0) continue;
			
			String k = ss.substring(0, idx).trim();
			String v = ss.substring(idx + 1).trim();
			if (k.length() > 0 && v.length() > 0)
				m_Map.put(k, StandardColor.lookup(v));
		}
		
		if (m_Map.isEmpty())
			throw new IllegalArgumentException("No colours defined: " + s);
	}
	
	@Override
	public void setData(FillData data) {
		for (FillData.Item item : data.getItems()) {
			item.color = m_Map.get(item.value);
		}
	}

	@Override
	public boolean supportsContinuousRange() { return false; }
	
	@Override
	public void fillContinuousRange(Graphics2D g2, Rectangle rc, boolean vertical, boolean ascending) {
		throw new UnsupportedOperationException("fillContinuousRange");
	}
	
	private final Map<Object,Color> m_Map = new HashMap<Object,Color>();
}
