/*
 * Holds one line segment with its border style, width, color and a style, width and color for the
 * arrowhead at each end, and paints it on an ILineDrawable. draw first shortens the segment at
 * each end by an inset that depends on the arrow style, so the line stops inside the arrowhead,
 * and then paints the arrows. Each arrowhead is built with its tip at the origin, pointing back
 * along +x, then rotated along the line and moved to its endpoint. setLineStyle must be called
 * before draw, because m_LineStyle starts null and draw reads its ID.
 */
package com.alvator.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GLine 
{
	/**
	 * A default BasicStroke, so arrowheads do not inherit the line's dash pattern.
	 */
	public static final BasicStroke ARROW_STROKE = new BasicStroke();
	
	public static final String SYMMETRIC_ARROW = "Symmetric-Arrow";
	public static final String ARROW           = "Arrow";
	public static final String DIAMOND         = "Diamond";
	public static final String OPEN_ARROW      = "Open-Arrow";
	public static final String SQUARE          = "Square";
	public static final String LINE            = "Line";
	public static final String ROUND           = "Round";
	public static final String NONE            = "None";
	
	/**
	 * Lists every arrow style except NONE.
	 */
	static final String[] ARROW_STYLES =
	{
		SYMMETRIC_ARROW, ARROW, DIAMOND, OPEN_ARROW, SQUARE, LINE, ROUND
	};
		
	// Constructor

	public GLine() 
	{
	}
	
	// Public interface
	
  //------------------------------------------------------------------------
	/**
	 * Draw the line and its arrows
	 */
	public void draw(ILineDrawable g2) 
	{
		g2.setColor(m_LineColor);
		// With the NONE line style, only the line is skipped, and the arrows are still drawn.
		if (m_LineStyle.ID != BorderStyle.NONE_ID) 
		{
		  Stroke stroke = BorderStyle.getStroke(m_LineWidth, m_LineStyle.ID);
			g2.setStroke(stroke);
			int inset1 = insetArrow(m_ArrowStyle1, m_Arrow1Width);
			int inset2 = insetArrow(m_ArrowStyle2, m_Arrow2Width);
			// When neither end is inset, the stored line is drawn unchanged.
			if ((inset1 <= 0) && (inset2 <= 0)) 
			{
				g2.draw(m_Line2D);
			} 
			else 
			{
				// adjust line inset by arrow size 
				double x1 = m_Line2D.getX1();
				double y1 = m_Line2D.getY1();
				double x2 = m_Line2D.getX2();
				double y2 = m_Line2D.getY2();
				// theta points from end 2 toward end 1, so subtracting moves end 1 inward and
				// adding moves end 2 inward. For example, on (0,0)-(100,0), theta is pi, and
				// insets of 10 give (10,0)-(90,0).
				double theta = Math.atan2(y1-y2, x1-x2);
				if (inset1 > 0) 
				{
					x1 -= Math.cos(theta)*inset1;
					y1 -= Math.sin(theta)*inset1;
				}
				if (inset2 > 0) 
				{
					x2 += Math.cos(theta)*inset2;
					y2 += Math.sin(theta)*inset2;
				}
				g2.draw(new Line2D.Double(x1, y1, x2, y2));
			}
		}
		drawArrows(g2);
	}
	
  //------------------------------------------------------------------------
	public static int insetArrow(String arrowStyle, int arrowWidth) 
	{
  //------------------------------------------------------------------------
		if (ARROW.equals(arrowStyle)) 
		{
			// The ARROW head is 2*width long, so the line stops at 1.5*width, in integer
			// arithmetic: width 8 gives 12 and width 7 gives 10. Square, line, null and unknown
			// styles give 0.
			return arrowWidth * 3 / 2;
		} 
		else if (DIAMOND.equals(arrowStyle)) 
		{
			// Integer division, so width 7 gives 3.
			return arrowWidth / 2;
		} 
		else if (SYMMETRIC_ARROW.equals(arrowStyle)) 
		{
			return arrowWidth / 2;
		} 
		else if (ROUND.equals(arrowStyle)) 
		{
			return arrowWidth / 2;
		} 
		else if (OPEN_ARROW.equals(arrowStyle)) 
		{
			return arrowWidth / 2;
		} 
		else 
		{
			return 0;
		}
	}
	
  //------------------------------------------------------------------------
	private void drawArrows(ILineDrawable g2) 
	{
  //------------------------------------------------------------------------
		g2.setStroke(ARROW_STROKE);
		// A null or "None" style draws nothing at that end. An unknown string reaches drawArrow,
		// which returns without drawing.
		if ((m_ArrowStyle1 != null) && !NONE.equals(m_ArrowStyle1)) 
		{
			// End 1 is flipped, because theta points away from end 2 there.
			drawArrow(g2, m_ArrowStyle1, 1, m_Arrow1Width, m_Arrow1Color, true);
		}
		if ((m_ArrowStyle2 != null) && !NONE.equals(m_ArrowStyle2)) 
		{
			drawArrow(g2, m_ArrowStyle2, 2, m_Arrow2Width, m_Arrow2Color, false);
		}
	}

  //------------------------------------------------------------------------
	public void drawArrow(ILineDrawable g2, String style, int index, int width, Color arrowHead, boolean bFlip) 
	{
  //------------------------------------------------------------------------

		Shape shape = null;
		// Compute the angle
		double theta = Math.atan2(m_Line2D.getY1() - m_Line2D.getY2(), m_Line2D.getX1() - m_Line2D.getX2());
		// hy is half the arrow width. The shapes below are centered on the x axis, with the tip at
		// the origin and the body along +x.
		float hy = width / 2.0f;
		
		boolean isClosed = true;
		
		// Make the arrow shape
		if (SYMMETRIC_ARROW.equals(style)) 
		{
			GeneralPath arrowhead = new GeneralPath();
			arrowhead.moveTo(0f, 0f);
			// Makes an isosceles triangle whose length and base both equal width.
			arrowhead.lineTo(width, -hy);
			arrowhead.lineTo(width, hy);
			arrowhead.closePath();
			shape = arrowhead;
		}
		else if (ARROW.equals(style)) 
		{
			GeneralPath arrowhead = new GeneralPath();
			arrowhead.moveTo(0f, 0f);
			// Makes a triangle 2*width long with a base of width, which is why insetArrow returns
			// 1.5*width for this style.
			arrowhead.lineTo(width*2, -hy);
			arrowhead.lineTo(width*2, hy);
			arrowhead.closePath();
			shape = arrowhead;
		}
		else if (DIAMOND.equals(style)) 
		{
			GeneralPath arrowhead = new GeneralPath();
			arrowhead.moveTo(0f, 0);
			// The diamond is width long and width tall, with its corners on the axes.
			arrowhead.lineTo(hy, -hy);
			arrowhead.lineTo(width, 0f);
			arrowhead.lineTo(hy, hy);
			arrowhead.closePath();
			shape = arrowhead;
		}
		else if (OPEN_ARROW.equals(style)) 
		{
			// The open arrow is stroked rather than filled, using a solid stroke of the line width
			// instead of ARROW_STROKE.
			isClosed = false;
			
			GeneralPath arrowhead = new GeneralPath();
			
      // open arrows are drawn with a solid stroke of the line width
      Stroke stroke = BorderStyle.getStroke(m_LineWidth, BorderStyle.SOLID_ID);
      g2.setStroke(stroke);
			
			// The path is an open V: from one back corner to the tip and out to the other.
			arrowhead.moveTo(width * 2, -hy);
			arrowhead.lineTo(0f, 0f);
			arrowhead.lineTo(width * 2, hy);
			
			shape = arrowhead;
		}
		else if (SQUARE.equals(style)) 
		{
			// The square is width by width and starts at the tip.
			shape = new Rectangle2D.Double(0f, -hy, width, width);
		}
		else if (LINE.equals(style)) 
		{
			// The bar is width tall and one sixth of width thick.
			shape = new Rectangle2D.Double(0f, -hy, width/6.0, width);
		}
		else if (ROUND.equals(style)) 
		{
			shape = new Ellipse2D.Double(0f, -hy, width, width);
		}
		
		// Unknown styles produce no shape, so nothing is drawn.
		if (shape == null) return;
		
		double x = 0;
		double y = 0;
		
		if (index == 1) 
		{
			x = m_Line2D.getX1();
			y = m_Line2D.getY1();
		} 
		else 
		{
			x = m_Line2D.getX2();
			y = m_Line2D.getY2();
		}

		// Adding pi turns end 1's direction so that local +x points along the line toward end 2.
		// End 2 already points toward end 1.
		if (bFlip) 
		{
			theta += Math.PI;
		}
		
		// Rotating about (x, y) and then translating by (x, y) nets out to rotating by theta about
		// the origin and moving the origin to the endpoint.
		AffineTransform at = new AffineTransform();
		at.rotate(theta, x, y);
		at.translate(x, y);

		Shape arrow = at.createTransformedShape(shape);

		g2.setColor(arrowHead);

		// Closed shapes are filled. The open arrow is stroked with the stroke set above.
		if (isClosed) 
		{
			g2.fill(arrow);
		}
		else 
		{
			g2.draw(arrow);
		}
	}

	public void setLineStyle(BorderStyle bs)  { m_LineStyle = bs;    }
	public void setLineWidth(int width)       { m_LineWidth = width; }
	public void setLineColor(Color col)       { m_LineColor = col;  }
	/**
	 * Sets the same field as setArrowColor1, and setArrow2Color likewise matches setArrowColor2.
	 */
	public void setArrow1Color(Color col)     { m_Arrow1Color = col; }
	public void setArrow2Color(Color col)     { m_Arrow2Color = col; }
	
	public void setLine(double x1, double y1, double x2, double y2) 
	{
		// The stored Line2D is changed in place, so a reference from getLine2D sees the new
		// coordinates.
		m_Line2D.setLine(x1, y1, x2, y2);
	}

	public void setLine(Point2D p1, Point2D p2) 
	{
		m_Line2D.setLine(p1, p2);
	}

	public Rectangle2D getBounds2D() 
	{
		return m_Line2D.getBounds2D();
	}

	public Rectangle getBounds() 
	{
		return m_Line2D.getBounds();
	}

	public Line2D getLine2D() 
	{
		// Returns the internal object, so changing it moves this line.
		return m_Line2D;
	}
	
	public void setArrowStyle1(String style) 
	{
		m_ArrowStyle1 = style; 
	}
	
	public void setArrowStyle2(String style) 
	{
		m_ArrowStyle2 = style;
	}
	
	public void setArrowWidth1(int width) 
	{
	  m_Arrow1Width = width; 
	}
	
	public void setArrowWidth2(int width) 
	{ 
	  
	  m_Arrow2Width = width; 
	}
	
	public void setArrowColor1(Color col) 
	{
		m_Arrow1Color = col; 
	}
	
	public void setArrowColor2(Color col) 
	{
		m_Arrow2Color = col; 
	}
	
	// Member fields
	private Color m_Arrow1Color = Color.BLACK;
	private Color m_Arrow2Color = Color.BLACK;
	
	/**
	 * A null style means no arrow at that end.
	 */
	private String m_ArrowStyle1;
	private String m_ArrowStyle2;
  /**
   * Widths start at 0, which gives zero insets and zero-size arrowheads until they are set.
   */
  private int    m_Arrow1Width;
  private int    m_Arrow2Width;
	
  /**
   * Has no default, and draw needs it set.
   */
  private BorderStyle m_LineStyle;
	private int    m_LineWidth;
	private Color  m_LineColor = Color.BLACK;
	
	/**
	 * Created once and only changed in place by setLine.
	 */
	private Line2D m_Line2D = new Line2D.Double();
}

//**************************************************************************
// end class GLine
