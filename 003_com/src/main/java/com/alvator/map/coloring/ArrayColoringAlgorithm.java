package com.alvator.map.coloring;

import com.alvator.map.FillData;
import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Gives each distinct value a colour from a "|"-separated list, cycling when there are more values
 * than colours.
 */
public class ArrayColoringAlgorithm implements IColoringAlgorithm {
	@Override
	public void setConfig(String s) {
		// Colours are appended, so calling setConfig again adds to the earlier list.
		for (String ss : s.split("\\|"))
			m_Colors.add(StandardColor.lookup(ss.trim()));
		
		if (m_Colors.isEmpty())
			throw new IllegalArgumentException("No colours defined");
	}
	
	@Override
	public void setData(FillData data) {
		// The TreeSet sorts values so assignment follows natural order; values must be mutually
		// comparable. With three values and two colours, the first and third values get colour 0.
		// Null values are left out, so they get no colour.
		Set<Object> set = new TreeSet<Object>();
		for (Object value : data.getValueSet())
			if (value != null)
				set.add(value);
		
		Iterator<Object> it = set.iterator();
		Map<Object,Color> map = new HashMap<Object,Color>();
		int i = 0;
		int sz = m_Colors.size();
		while (it.hasNext()) {
			map.put(it.next(), m_Colors.get(i++ % sz));
		}
		
		for (FillData.Item item : data.getItems()) {
			// Values missing from the value set get a null colour.
			item.color = map.get(item.value);
		}
	}

	@Override
	public boolean supportsContinuousRange() { return false; }
	
	@Override
	public void fillContinuousRange(Graphics2D g2, Rectangle rc, boolean vertical, boolean ascending) {
		throw new UnsupportedOperationException("fillContinuousRange");
	}
	
	private final List<Color> m_Colors = new ArrayList<>();
}
