/*
 * Represents one point of interest as a map shape, built from an id, a name and an x/y position.
 * The bounds are a zero-size rectangle at that point, there is no outline shape, and hit tests
 * always fail, so the point is placed on the map only through its bounds. Attribute lookups
 * recognise only the POI_ID and POI_NAME keys.
 */
package com.alvator.map.ds;

import com.alvator.map.IShape;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class DSShape implements IShape
{
    public static final String ID = "POI_ID";
    public static final String NAME = "POI_NAME";

    public DSShape (long id, String name, double x, double y)
    {
        m_Id = id;
        m_Name = name;
        // Width and height are 0, so the bounds are the point itself; DSShapes unions these
        // rectangles to get the extent of all points.
        m_Bounds = new Rectangle2D.Double (x, y, 0, 0);
    }

    //---------------------------------------------------------------------------------------------
    // IShape Implementation

    @Override
    public int getType ()
    {
        return 1;
    }

    @Override
    public String getName ()
    {
        return m_Name;
    }

    @Override
    public String getToolTip ()
    {
        return m_Name;
    }

    @Override
    public String getAttribute (String type)
    {
        // The id is returned as decimal text; any other key, including null, gives null.
        if (ID.equals (type))
        {
            return String.valueOf (m_Id);
        } else if (NAME.equals (type))
        {
            return m_Name;
        } else
        {
            return null;
        }
    }

    @Override
    public Shape getShape ()
    {
        return null;
    }

    @Override
    public Rectangle2D getBounds ()
    {
        return m_Bounds;
    }

    @Override
    public boolean isHit (Point2D pt)
    {
        return false;
    }

    private final long m_Id;
    private final String m_Name;
    private final Rectangle2D m_Bounds;
}
