/*
 * Base for algorithms that colour by a position from 0 to 1, which the subclass turns into a
 * colour through getColor. setData derives each item's position from its value.
 */
package com.alvator.map.coloring;

import com.alvator.map.FillData;
import com.alvator.map.util.Range;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class PositionBasedColoringAlgorithm implements IColoringAlgorithm {
	@Override
	public void setData(FillData data) {
		Range valueRange = data.getValueRange();
		
		// With a value range, each position comes from valueRange.getPercent. Item values must
		// then be Numbers, or the cast throws ClassCastException.
		if (valueRange != null) {
			for (FillData.Item item : data.getItems()) {
				double d = ((Number)item.value).doubleValue();
				
				item.color = getColor((float)valueRange.getPercent(d));
			}
		} else {
			Set<Object> set = data.getValueSet();
			float len = set.size();
			// Otherwise values are spaced evenly in the set's iteration order, so four values get
			// positions 0, 1/3, 2/3 and 1. With one value or none, every item gets the colour at
			// 0.
			if (len > 1) {
				Map<Object,Color> map = new HashMap<Object,Color>();
				float i = 0f;
				
				Iterator<Object> it = set.iterator();
				while (it.hasNext()) {
					map.put(it.next(), getColor(i++ / (len - 1)));
				}
				
				for (FillData.Item item : data.getItems()) {
					item.color = map.get(item.value);
				}
			} else {
				Color single = getColor(0);
				for (FillData.Item item : data.getItems()) {
					item.color = single;
				}
			}
		}
	}

	@Override
	public boolean supportsContinuousRange() { return true; }
	
	public abstract Color getColor(float pos);
}
