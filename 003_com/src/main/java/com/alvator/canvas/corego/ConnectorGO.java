/*
 * Draws a line between two GOs and holds each end as a Connection, using a MovingConnection when
 * the end is attached to another connector. Its geometry comes from getPoints rather than from a
 * stored rectangle, and that result drives the paint bounds, hit testing, drawing and the "points"
 * property. setStart and setStop attach ends during editing and record Repaints edges flagged
 * "start" or "stop". On load, setProperty fills m_Points, and addInwardEdge then rebuilds the ends
 * from the flagged edges, reading the points already stored.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.Geometry;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class ConnectorGO extends GO
{
	public Relationship createModel(Node from, Node to)
	{
		return null;
	}
	
	public abstract String getTypeName();
	
	/**
	 * A connector has no rectangle of its own, so getRect yields null, and setRect, setPoint and
	 * move do nothing; its bounds come from getPaintRect.
	 */
	public RectangleEx getRect()
	{
		return null;
	}

	public void setRect(RectangleEx rc)
	{
	}

	public void setPoint(Point pt)
    {
    }
    
    public RectangleEx getPaintRect()
    {
        Point[] pts = getPoints();
        // Builds a bounding box from the first two points and normalizes it so left and top are
        // the smaller values. Each further point then widens the box. Example: (10,40) and (30,20)
        // give left 10, top 20, right 30, bottom 40, and the box is then grown by 1.
        RectangleEx rc = new RectangleEx(pts[0], pts[1]);
        rc.normalize();
        for (int i = 2; i < pts.length; i++)
        {
            Point pt = pts[i];
            if (rc.left > pt.x) rc.left = pt.x;
            if (rc.top > pt.y) rc.top = pt.y;
            if (rc.right < pt.x) rc.right = pt.x;
            if (rc.bottom < pt.y) rc.bottom = pt.y;
        }

        return rc.grow(1);
    }

    public RectangleEx getSnapRect()
    {
        return getPaintRect();
    }

    public abstract Point snapToEdge(Point pt);

    public boolean contains(Point pt)
    {
        // A cheap test against the padded box rejects distant points first. The padding keeps
        // points just beside a horizontal or vertical line in play before the exact distance
        // check.
        RectangleEx rc = getPaintRect().grow(CONTAINS_DISTANCE);
        if (!rc.contains(pt)) return false;
        return lineContains(pt);
    }

    protected boolean lineContains(Point pt)
    {
        Point[] pts = getPoints();
        // Treats each consecutive pair of points as a segment; a point within CONTAINS_DISTANCE of
        // any segment counts as a hit.
        for (int i = 0; i < pts.length - 1; i++)
        {
            Point start = pts[i];
            Point stop = pts[i+1];
            double dist = Geometry.distanceToLineInclusive(start, stop, pt);
            if (dist <= CONTAINS_DISTANCE) return true;
        }

        return false;
    }

	public void move(int offx, int offy)
	{
	}
			
	public GO getStartGO()
	{
		return m_Start.getGO();
	}

    public GO getStopGO()
    {
        return m_Stop.getGO();
    }

    public Connection getStart()
    {
        return m_Start;
    }

    public Connection getStop()
    {
        return m_Stop;
    }

    public void setStart(GO go, Point pt)
    {
        // An end attached to another connector gets a MovingConnection; any other GO gets a plain
        // Connection.
        if (go instanceof ConnectorGO)
        {
            m_Start = new MovingConnection((ConnectorGO) go);
        }
        else
        {
            m_Start = new Connection(go);
        }

        // Stores the point as ratios of the target's snap rectangle before any relationships are
        // created.
        m_Start.setPoint(pt);
        // This Repaints edge, from the target GO to this connector and flagged "start", is what
        // buildInwardEdgeConnector uses to restore this end on load.
        Relationship repaints = go.connectTo(this, RelType.Repaints);
        repaints.setUserProperty("start", Boolean.toString(true));
        Node model = getModel();
        Node startModel = go.getModel();
        // When both sides have model nodes, the Connects link joins the models; otherwise it joins
        // the GOs themselves.
        if (model != null && startModel != null)
        {
            startModel.connectTo(model, RelType.Connects);
        }
        else
        {
            go.connectTo(this, RelType.Connects);
        }
    }

    /**
     * Mirrors setStart for the stop end, flagging the Repaints edge with "stop".
     */
    public void setStop(GO go, Point pt)
    {
        if (go instanceof ConnectorGO)
        {
            m_Stop = new MovingConnection((ConnectorGO) go);
        }
        else
        {
            m_Stop = new Connection(go);
        }

        m_Stop.setPoint(pt);
        Relationship repaints = go.connectTo(this, RelType.Repaints);
        repaints.setUserProperty("stop", Boolean.toString(true));
        Node model = getModel();
        Node stopModel = go.getModel();
        if (model != null && stopModel != null)
        {
            stopModel.connectTo(model, RelType.Connects);
        }
        else
        {
            go.connectTo(this, RelType.Connects);
        }
    }

    /**
     * Changes srcPt in place, copying each coordinate from snapToPt when the two differ by less
     * than the grid step. Example: src (12,30) and snap (15,50) give (15,30).
     */
    protected void alignPoint(Point srcPt, Point snapToPt)
    {
        if (Math.abs(snapToPt.x - srcPt.x) < GRIDSIZE.x) srcPt.x = snapToPt.x;
        if (Math.abs(snapToPt.y - srcPt.y) < GRIDSIZE.y) srcPt.y = snapToPt.y;
    }

	public Point getHandlePoint(Handle h)
	{
		// Id 1 is the start end and id 2 the stop end, matching the handles made in buildHandles.
		switch(h.getId())
		{
			case 1:
				return m_Start.getPoint();
					
			case 2:
				return m_Stop.getPoint();
					
			default:
				assert false : "dead end";
				return null;	
		}
	}

	public void setHandlePoint(Handle h, Point pt)
	{
		switch (h.getId())
		{
			case 1:
                // Snaps the dragged position onto the attached GO's edge before storing it as
                // ratios.
                Point pt1 = m_Start.snapToEdge(pt);
                m_Start.setPoint(pt1);
				break;
					
			case 2:
                Point pt2 = m_Stop.snapToEdge(pt);
                m_Stop.setPoint(pt2);
				break;
					
			default:
				assert false : "dead end";
		}
	}
	
	public Map<String,String> getProperties()
	{
		Map<String,String> ret = super.getProperties();
        // Example: the points (1,2) and (3,4) are written as "(1,2)(3,4)".
        StringBuffer sb = new StringBuffer();
        
        Point[] pts = getPoints();
        for (int i = 0; i < pts.length; i++)
        {
            sb.append("(");
            sb.append(pts[i].x);
            sb.append(",");
            sb.append(pts[i].y);
            sb.append(")");
        }
        
		ret.put(POINTS, sb.toString());
		return ret;
	}

	public void setProperty(String name, String value)
	{
		if (name.equals(POINTS))
		{
			List<Point> list = new ArrayList<Point>();
			// Splitting on whitespace, parentheses and commas leaves bare numbers, which are read
			// in x,y pairs. An odd count of numbers makes the second nextElement throw, and
			// non-numeric text makes parseInt throw.
			StringTokenizer st = new StringTokenizer(value, " \n\t(),", false);
			while (st.hasMoreElements())
			{
				int x = Integer.parseInt((String) st.nextElement());
				int y = Integer.parseInt((String) st.nextElement());
                list.add(new Point(x, y));
			}
			
			// Replaces the stored points with however many were parsed; buildInwardEdgeConnector
			// reads the first and the last.
			m_Points = new Point[list.size()];
            list.toArray(m_Points);
		}
		else
		{
			super.setProperty(name, value);
		}
	}
		
	public void draw(Graphics2D g)
	{
		// Draws the line first so the end decorations from drawStartEnd and drawStopEnd paint over
		// it.
		g.setColor(Color.black);
		drawLine(g);
		drawStartEnd(g);
		drawStopEnd(g);
	}

	protected void drawLine(Graphics2D g)
	{
        Point[] pts = getPoints();
        Point lastPt = pts[0];
        for (int i = 1; i < pts.length; i++)
        {
            Point pt = pts[i];
            // Skips zero-length segments between equal consecutive points.
            if (!pt.equals(lastPt))
            {
                g.drawLine(lastPt.x, lastPt.y, pt.x, pt.y);
            }
            lastPt = pt;
        }
	}
	
	protected void drawStartEnd(Graphics2D g)
	{
	}

	protected void drawStopEnd(Graphics2D g)
	{
	}
		
	/**
	 * In the base connector the line is just the two live end points; in this class m_Points is
	 * read only when ends are restored.
	 */
	protected Point[] getPoints()
    {
        Point[] pts = new Point[2];
        pts[0] = m_Start.getPoint();
        pts[1] = m_Stop.getPoint();
        return pts;
    }

    protected void buildHandles(List<Handle> list, boolean editable)
	{
		list.add(new Handle(1, this, Cursor.MOVE_CURSOR, editable));   
		list.add(new Handle(2, this, Cursor.MOVE_CURSOR, editable));           
	}

    public void addInwardEdge(Relationship rel)
    {
        super.addInwardEdge(rel);
        // After the base class records the edge, buildInwardEdgeConnector rebuilds whichever end a
        // flagged Repaints edge describes.
        buildInwardEdgeConnector(rel);
    }

    protected void buildInwardEdgeConnector(Relationship rel)
    {
        if (rel.getRelType() == RelType.Repaints)
	    {
	        // The "start" flag is checked first; edges of other types, or edges with neither flag,
	        // leave both ends unchanged.
	        if (rel.getUserProperty("start") != null)
            {
                GO go = (GO) rel.getOrigin();
                if (go instanceof ConnectorGO)
                {
                    m_Start = new MovingConnection((ConnectorGO) go);
                }
                else
                {
                    m_Start = new Connection((GO) rel.getOrigin());
                }
                
                // The start end is restored from the first stored point and the stop end from the
                // last.
                m_Start.setPoint(m_Points[0]);
            }
            else if (rel.getUserProperty("stop") != null)
            {
                GO go = (GO) rel.getOrigin();
                if (go instanceof ConnectorGO)
                {
                    m_Stop = new MovingConnection((ConnectorGO) go);
                }
                else
                {
                    m_Stop = new Connection((GO) rel.getOrigin());
                }
                
                m_Stop.setPoint(m_Points[m_Points.length - 1]);
            }
        }
    }

    /**
     * Parses the "(x,y)" form that toString writes.
     */
    protected Point parsePoint(String s)
	{
		StringTokenizer st = new StringTokenizer(s, "(),", false);
		int x = Integer.parseInt((String) st.nextElement());
		int y = Integer.parseInt((String) st.nextElement());
		return new Point(x, y);
	}
	
	protected String toString(Point pt)
	{
		return "(" + pt.x + "," + pt.y + ")";
	}

    protected Connection m_Start;
    protected Connection m_Stop;
	/**
	 * Holds two null entries until the points property is set.
	 */
	protected Point[] m_Points = new Point[2];

    /**
     * Hit tolerance in pixels; GRIDSIZE is the snapping threshold used by alignPoint.
     */
    final static int CONTAINS_DISTANCE = 5;
    final static Point GRIDSIZE = new Point(5, 5);

	protected final static String POINTS = "points";
}
