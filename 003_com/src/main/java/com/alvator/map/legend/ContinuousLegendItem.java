package com.alvator.map.legend;

import java.awt.Dimension;
import java.awt.Point;

/**
 * One labelled tick of a continuous legend, at pos (0 to 1) along the range.
 */
class ContinuousLegendItem
{
    ContinuousLegendItem(String label, float pos)
    {
        this.label = label;
        this.pos = pos;
    }

    String label;
    float pos;
    Point tickPosition;
    Point labelPosition;
    Dimension labelSize;
}
