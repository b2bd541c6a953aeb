package com.alvator.map.panel;

import com.alvator.map.model.MapFile;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Swing component that passes painting, tooltips and hit tests to a MapView.
 */
public class PlotPanel
    extends JComponent
{
    /***********************************************************************
     * Load the plot parameters from a MapFile.
     **********************************************************************/
    public PlotPanel(MapFile mapFile)
    {
        m_MapView = new MapView(mapFile);
        // Declares that the component paints its whole area, so Swing skips painting what lies
        // behind it.
        setOpaque(true);
    }

    // constructor for a derived class with another implementation of MapView.
    protected PlotPanel(MapView mapView)
    {
        m_MapView = mapView;
        setOpaque(true);
    }

    /***********************************************************************
     * This method should be called after the shapes or datasource have
     * been set, to refresh the view.
     **********************************************************************/
    public void
    refresh()
    {
        m_MapView.refresh();
        // Repaints after the reload so the next paint uses the new shapes and data.
        repaint();
    }

    // Code that does the actual painting.
    @Override
    protected void
    paintComponent(Graphics g)
    {
        // Swing passes a Graphics2D to paintComponent, so the cast holds.
        m_MapView.paint((Graphics2D)g, getSize());
    }

    /***********************************************************************
     * Returns the tool tip text, called whenever the mouse is over the
     * panel.
     **********************************************************************/
    @Override
    public String
    getToolTipText(MouseEvent e)
    {
        // Null means no tooltip is shown at this point.
        return m_MapView.getToolTipText(e.getPoint());
    }

    /***********************************************************************
     * Returns the point of interest at the given point, or null.
     **********************************************************************/
    public PointOfInterest
    getPointOfInterest(Point pt)
    {
        // Reflects the points registered during the last paint.
        return m_MapView.getPointOfInterest(pt);
    }

    protected final MapView  m_MapView;
}
