package com.alvator.map.coloring;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import com.alvator.map.FillData;

/**
 * Chooses the fill colours of a map from its data.
 */
public interface IColoringAlgorithm {
	void setConfig(String s);

	void setData(FillData data);

	boolean supportsContinuousRange();

	void fillContinuousRange(Graphics2D g2, Rectangle rc, boolean vertical, boolean ascending);
}
