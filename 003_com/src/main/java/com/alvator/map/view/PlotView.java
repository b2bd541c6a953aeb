/*
 * Holds the base map plot and the affine transform that fits its bounds into the view rectangle.
 * paint draws through that transform, getShapeAt maps a pixel back through its inverse for
 * hit-testing, and LayerView reads it to overlay layers. doLayout rebuilds the transforms only
 * when the rectangle changes, and setPlot clears the rectangle so the next layout rebuilds them.
 * paint needs doLayout to have run after a plot was set.
 */
package com.alvator.map.view;

import com.alvator.map.FillData;
import com.alvator.map.IShape;
import com.alvator.map.Plot;
import com.alvator.map.model.MapFile;
import com.alvator.map.panel.IMapHost;
import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.log4j.Logger;

public class PlotView
	implements IView
{
	private final IMapHost m_PlotPanel;
	private final MapFile m_MapFile;
	private Plot m_Plot;
	private Rectangle m_Rect;
	private AffineTransform m_Transform;
	private AffineTransform m_InverseTransform;
	private FillData m_FillData;
	
	public PlotView(IMapHost panel, MapFile mapFile)
	{
		m_PlotPanel = panel;
		m_MapFile = mapFile;
	}
	
	public IMapHost getPlotPanel()
	{
		return m_PlotPanel;
	}

	public void setFillData(FillData data)
	{
		m_FillData = data;
	}
	
	public void setPlot(Plot plot)
	{
		m_Plot = plot;
		m_Rect = null;
	}
	
	public Rectangle doLayout(Rectangle rc)
	{
		if (m_Rect == null || !m_Rect.equals(rc))
		{
			m_Rect = rc;
			buildTransform();
		}
		return rc;
	}
	
	public boolean hasPlot()
	{
		return m_Plot != null;
	}
	
	public Plot getPlot()
	{
		return m_Plot;
	}
	
	public IShape getShapeAt(Point pt)
	{
		// Both stay null until a layout has built the transforms for a plot.
		if (m_InverseTransform == null || m_Plot == null)
		{
			return null;
		}
		else
		{
			Point2D ptDst = new Point2D.Float();
			m_InverseTransform.transform(pt, ptDst);
			return m_Plot.getShapeAt(ptDst);
		}
	}
	
	public IShape getShape(int shapeIndex)
	{
		// Requires a plot; unlike getShapeAt, this method makes no null check.
		return m_Plot.getShape(shapeIndex);
	}
	
	public Rectangle getRectangle()
	{
		return m_Rect;
	}
	
	public void paint(Graphics2D g2)
	{
		if (m_Plot != null)
		{
			AffineTransform tx = g2.getTransform();
			AffineTransform newTx = new AffineTransform(tx);
			newTx.concatenate(m_Transform);
			g2.setTransform(newTx);
			
			Color fg = StandardColor.lookup(m_MapFile.getForegroundColor());
			Color line = StandardColor.lookup(m_MapFile.getLineColor());
			m_Plot.draw(g2, line, fg, m_MapFile.getMapKey(), m_FillData);
			
			g2.setTransform(tx);
		}
	}
	
	public AffineTransform getTransform()
	{
		return m_Transform;
	}
	
	public AffineTransform getInverseTransform()
	{
		return m_InverseTransform;
	}
	
	/**
	 * Scales uniformly by the smaller axis ratio and centres the leftover space. For rect
	 * (0,0,800,600) and bounds 400x100 at the origin, scale is min(2,6)=2 and centreOffsetY is
	 * (600-200)/2=100, which becomes 50 plot units, or 100 pixels after scaling.
	 */
	protected void buildTransform()
	{
		if (m_Plot != null)
		{
			Rectangle2D rc = m_Plot.getBounds();
			
			m_Transform = new AffineTransform();
			m_Transform.translate(m_Rect.x, m_Rect.y);
			if (m_Plot.isOriginBottomLeft())
			{
				m_Transform.translate(0, m_Rect.height);
				m_Transform.scale(1.0, -1.0);
			}
			
			double xscale = (m_Rect.width / rc.getWidth());
			double yscale = (m_Rect.height/ rc.getHeight());
			double scale = Math.min(xscale, yscale);
			double centreOffsetX = (m_Rect.width - (scale * rc.getWidth())) / 2.0;
			double centreOffsetY = (m_Rect.height - (scale * rc.getHeight())) / 2.0;
			
			// AffineTransform calls compose in reverse, so points are first shifted by the offset
			// and bounds origin, then scaled, then flipped and moved onto the rectangle.
			m_Transform.scale(scale, scale);
			m_Transform.translate(-rc.getX(), -rc.getY());
			m_Transform.translate(centreOffsetX / scale, centreOffsetY / scale);
			
			try
			{
				m_InverseTransform = m_Transform.createInverse();
			}
			catch (NoninvertibleTransformException ex)
			{
				m_Log.error("Error creating inverse transform", ex);
			}
		}
		else
		{
			m_Transform = null;
			m_InverseTransform = null;
		}
	}
	
	private static final Logger m_Log = Logger.getLogger(PlotView.class);
}
