package com.alvator.map.panel;

import java.awt.Color;

/**
 * The component a map is painted on: collects the points of interest as they are painted.
 */
public interface IMapHost
{
    void addPointOfInterest(PointOfInterest poi);

    Color getPointOfInterestColor(PointOfInterest poi, Color defaultColor);
}
