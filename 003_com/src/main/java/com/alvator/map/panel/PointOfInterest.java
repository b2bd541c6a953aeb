package com.alvator.map.panel;

import java.awt.Point;
import java.awt.geom.Point2D;

// a labelled marker on the map that can be hit by the mouse.
public class PointOfInterest
{
    public
    PointOfInterest(long id, Point2D point, String label)
    {
        m_Id = id;
        m_ViewPoint = point;
        m_Label = label;
    }

    // it's a hit if the mouse is within POI_RADIUS of the pixel point.
    public boolean
    isHit(Point mouse)
    {
        // setPixelPoint must have been called first; the pixel point starts null.
        int dx = m_PixelPoint.x - mouse.x;
        int dy = m_PixelPoint.y - mouse.y;
        // Strict comparison: offset (2,3) gives 13 and is a hit, while offset (4,0) gives 16 and
        // is a miss.
        return dx * dx + dy * dy < MapView.POI_RADIUS_SQUARED;
    }

    public long
    getId()
    {
        return m_Id;
    }

    public Point2D
    getViewPoint()
    {
        return m_ViewPoint;
    }

    public void
    setPixelPoint(Point pt)
    {
        m_PixelPoint = pt;
    }

    public Point
    getPixelPoint()
    {
        return m_PixelPoint;
    }

    public String
    getLabel()
    {
        return m_Label;
    }

    private final long    m_Id;
    private final Point2D m_ViewPoint;
    private final String  m_Label;	// typically a tooltip
    private Point         m_PixelPoint;
}
