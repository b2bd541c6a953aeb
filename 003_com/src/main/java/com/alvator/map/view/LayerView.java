/*
 * Draws one map layer over the plot. Shapes come either from a list loaded once in the constructor
 * or from a fresh iterator on each paint. They are drawn through the PlotView's transform so they
 * line up with the base plot. Points of interest returned by the drawing are converted to pixel
 * positions, registered with the host panel and marked with small dots. The PlotView must have
 * been laid out first, since its transform is read here.
 */
package com.alvator.map.view;

import com.alvator.map.IShape;
import com.alvator.map.IShapeIterator;
import com.alvator.map.IShapes;
import com.alvator.map.ListShapeIterator;
import com.alvator.map.Plot;
import com.alvator.map.model.Layer;
import com.alvator.map.model.MapSource;
import com.alvator.map.panel.IMapHost;
import com.alvator.map.panel.PointOfInterest;
import com.alvator.map.sax.MapFileLoader;
import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class LayerView
	implements IView
{
	private final PlotView m_PlotView;
	private final Layer m_Layer;
	/**
	 * Set only for cached layers whose load succeeded; otherwise it stays null, so loadShapes
	 * returns null and nothing is drawn.
	 */
	private List<? extends IShape> m_Shapes;
	
	public LayerView(PlotView plot, Layer layer)
	{
		m_PlotView = plot;
		m_Layer = layer;
		if (m_Layer.isCache())
		{
			try
			{
				MapSource src = m_Layer.getMapSource();
				if (src != null)
				{
					IShapes shapes = MapFileLoader.loadShapes(m_Layer.getMapSource());
					if (shapes != null)
					{
						m_Shapes = shapes.getShapes();
					}
					else m_Log.warn("Can't cache shapes from " + m_Layer.getMapSource().getConfig());
				}
			}
			catch (IOException ex)
			{
				m_Log.error("Error loading layer shapes: " + ex, ex);
			}
		}
	}
	
	public Rectangle doLayout(Rectangle rc)
	{
		return rc;
	}
	
	public void paint(Graphics2D g2)
	{
		if (!m_PlotView.hasPlot()) return;
		try
		{
			MapSource src = m_Layer.getMapSource();
			if (src != null)
			{
				IShapeIterator shapes = loadShapes(src);
				if (shapes != null)
				{
					AffineTransform tx = g2.getTransform();
					AffineTransform newTx = new AffineTransform(tx);
					AffineTransform plotTransform = m_PlotView.getTransform();
					newTx.concatenate(plotTransform);
					g2.setTransform(newTx);
					
					Color fill = StandardColor.lookup(m_Layer.getFillColor());
					Color line = StandardColor.lookup(m_Layer.getLineColor());
					try
					{
						m_Log.debug("Begin drawing of layer " + m_Layer.getName());
						List<PointOfInterest> pois = Plot.drawLayer(g2, shapes, fill, line);
						// Markers are drawn in pixel space, so the original transform is restored
						// before them, and each point is mapped with the plot transform alone.
						g2.setTransform(tx);
						IMapHost panel = m_PlotView.getPlotPanel();
						
						Point2D ptDst = new Point2D.Double();
						for (PointOfInterest poi : pois)
						{
							plotTransform.transform(poi.getViewPoint(), ptDst);
							Point pt = new Point((int)ptDst.getX(), (int)ptDst.getY());
							poi.setPixelPoint(pt);
							
							panel.addPointOfInterest(poi);
							
							g2.setColor(panel.getPointOfInterestColor(poi, fill));
							// A 7x7 oval centred on the pixel point, 3 pixels to either side.
							g2.fillOval(pt.x - 3, pt.y - 3, 7, 7);
						}
						m_Log.debug("End drawing of layer " + m_Layer.getName());
					}
					catch (IOException ex)
					{
						m_Log.error("Unabled to draw layer: " + ex, ex);
					}
					finally
					{
						// Restores the transform even when drawing threw.
						g2.setTransform(tx);
						// An uncached shapefile layer's iterator holds its two streams.
						shapes.close();
					}
				}
			}
		}
		catch (IOException ex)
		{
			m_Log.error("Error loading layer shapes: " + ex, ex);
		}
	}
	
	/**
	 * Cached layers wrap the stored list in a new iterator on each call, while uncached layers
	 * reopen the source every time.
	 */
	private IShapeIterator loadShapes(MapSource src)
		throws IOException
	{
		if (m_Layer.isCache())
		{
			if (m_Shapes != null)
			{
				return new ListShapeIterator(m_Shapes);
			}
			else return null;
		}
		else
		{
			return MapFileLoader.loadShapeIterator(src);
		}
	}
	
	private final static Logger m_Log = Logger.getLogger(LayerView.class);
}
