package com.alvator.map.legend;

import com.alvator.map.FillData;
import com.alvator.map.model.Legend;
import com.alvator.map.view.IView;

/**
 * The view that draws a map's legend.
 */
public interface ILegendView extends IView
{
    void setLegend(Legend legend);

    void setFillData(FillData data);
}
