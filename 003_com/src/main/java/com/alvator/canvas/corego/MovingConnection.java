/*
 * Places a connection endpoint on a connector's polyline. The endpoint is stored as a segment
 * index plus a fraction along that segment, not as a fixed point, so it moves with the line.
 * setPoint picks the segment nearest to the given point and records the fraction. getPoint
 * rebuilds the position from those two values. It first snaps again if the connector's point count
 * has changed, or if no points were available at the last setPoint.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.Geometry;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Point;

/**
	MovingConnection defines a connection point
	on an arrow.  This endpoint is attached to
	the ConnectorGO.
**/
public class MovingConnection extends Connection	{


	public MovingConnection( ConnectorGO go ) {
		super( go );
		m_Segment = 0;
		m_NoPoints = 2;
	}

	/**
		Returns the connection point.
	**/
	public Point 	getPoint()	{

		Point[] pts = ((ConnectorGO) m_GO).getPoints();

		//
		// fell out of synch
		//
		if (pts == null)	{
			return (Point) m_Point.clone();
		}

		// must be picking a point inbetween
		if (m_NoPoints != pts.length || m_PointNotInitialized)   {
			Point pt = snapToEdge( m_Point );
			setPoint( pt );
		}

		RectangleEx rc = new RectangleEx( pts[m_Segment], pts[m_Segment+1]);
		int xPos = (int) (rc.left + rc.width() * m_LenRatio);
		int yPos = (int) (rc.top + rc.height() * m_LenRatio);
		m_Point = new Point( xPos, yPos );
		return new Point( xPos, yPos );
	}


	/**
		Sets the connection point.
	**/
	public void	setPoint( Point pt ) {
		m_Point = (Point) pt.clone();
		Point[] pts = ((ConnectorGO) m_GO).getPoints();

		// dead handle
		if (pts == null)	{
			m_PointNotInitialized = true;
			return;
		}

		int idx = 0;
		double len = Double.MAX_VALUE;
		for(int i = 0; i < pts.length - 1; i++)	{
			Point start = pts[i];
			Point stop = pts[i+1];
			double dist = Geometry.distanceToLineInclusive( start, stop, pt);
			if (dist < len ) 	{
				idx = i;
				len = dist;
			}
		}

		double totlen = Geometry.distanceBetweenPoints( pts[idx], pts[idx+1] );
		double ptLen  = Geometry.distanceBetweenPoints( pts[idx], pt );
		// The ratio is the straight distance from the segment's start to the point, divided by the
		// segment's length.
		m_LenRatio = ptLen/totlen;

		m_Segment = idx;
		m_NoPoints = pts.length;
	}


	/**
		Snaps a point to the connectionGO edge.
	**/
	public Point	 	snapToEdge( Point pt ) {
		Point[] pts = ((ConnectorGO) m_GO).getPoints();

		int idx = 0;
		double len = Double.MAX_VALUE;
		for(int i = 0; i < pts.length - 1; i++)	{
			Point start = pts[i];
			Point stop = pts[i+1];
			double dist = Geometry.distanceToLineInclusive( start, stop, pt);
			if (dist < len ) 	{
				idx = i;
				len = dist;
			}
		}

		return Geometry.closestPointOnLineInclusive( pts[idx], pts[idx+1], pt );
	}




	Point	m_Point;
	int		m_Segment;
	int		m_NoPoints;
	double	m_LenRatio		= 0.5;
	boolean	m_PointNotInitialized;
}
