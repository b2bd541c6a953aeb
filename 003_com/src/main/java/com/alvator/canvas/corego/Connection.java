/*
 * Keeps one end of a connector attached to a GO by storing the point as fractions of that GO's
 * snap rectangle, so the point follows the GO when it moves or is resized.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Point;

public class Connection
{
    public Connection(GO go)
    {
        m_GO = go;
    }

    public GO getGO()
    {
        return m_GO;
    }

    public Point getPoint()
    {
        RectangleEx rc = m_GO.getSnapRect();
        int xPos = (int) (rc.left + rc.width()*m_XRatio);
        int yPos = (int) (rc.top + rc.height()*m_YRatio);

        return new Point(xPos, yPos);
    }

    public void setPoint(Point pt)
    {
        RectangleEx rc = m_GO.getSnapRect();
        // Example: with left 10 and width 100, x 60 gives ratio 0.5, and getPoint later maps that
        // back to left plus half the current width.
        m_XRatio = (double)(pt.x - rc.left)/rc.width();
        m_YRatio = (double)(pt.y - rc.top)/rc.height();
    }

    public Point snapToEdge(Point pt)
    {
        return m_GO.snapToEdge(pt);
    }

    protected GO m_GO;
    protected double m_XRatio;
    protected double m_YRatio;
}
