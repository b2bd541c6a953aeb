/*
 * Draws one link between two table views on the query canvas and keeps a small direction icon at
 * its midpoint. Construction finds the two table views through the link's columns, listens to both
 * for moves, resizes and shows, and adds the icon label to the canvas; dispose undoes all three
 * steps. On each such event positionIcon recenters the label and picks one of four arrows. paint,
 * the bounding rectangle and the icon all work from the same pair of connectors, and which side of
 * each table is used depends on which table lies further left.
 */
package com.alvator.qb.ui;

import com.alvator.qb.model.QBColumn;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

class QBLinkView
{
	public QBLinkView(QBView view, QBLink link)
	{
		m_View = view;
		m_Link = link;
		// m_CL and m_Icon are field initializers, so both exist before this body runs.
		QBTableView[] views = getViews();
		views[0].addComponentListener(m_CL);
		views[1].addComponentListener(m_CL);
		m_Icon.setSize(m_Icon.getPreferredSize());
		m_View.add(m_Icon);
	}
	/**
	 * Must be called when the link is removed. Otherwise both table views keep a listener pointing
	 * at this object and the label stays registered for tooltips.
	 */
	public void dispose()
	{
		QBTableView[] views = getViews();
		views[0].removeComponentListener(m_CL);
		views[1].removeComponentListener(m_CL);
		m_View.remove(m_Icon);
		m_Icon.dispose();
	}
	public QBView getView()
	{
		return m_View;
	}
	public QBLink getLink()
	{
		return m_Link;
	}
	/**
	 * Computed on first use and then cached. It is refreshed only by an explicit calcBoundingRect
	 * call, not by the component listener.
	 */
	public Rectangle getBoundingRect()
	{
		if (m_BoundingRect == null) {
			calcBoundingRect();
		}
		return m_BoundingRect;
	}
	/**
	 * Takes the min and max over the four connector points. Example: touching (100,50), protruding
	 * (110,50), protruding (190,80) and touching (200,80) give Rectangle(100,50,100,30).
	 */
	public void calcBoundingRect()
	{
		QBTableView.Connector[] conns = getConnectors();
		if (conns != null) {
			Point[] pt = new Point[4];
			pt[0] = conns[0].touchingPoint;
			pt[1] = conns[0].protrudingPoint;
			pt[2] = conns[1].touchingPoint;
			pt[3] = conns[1].protrudingPoint;
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			for (int i = 0; i < pt.length; i++) {
				minX = Math.min(minX, pt[i].x);
				maxX = Math.max(maxX, pt[i].x);
				minY = Math.min(minY, pt[i].y);
				maxY = Math.max(maxY, pt[i].y);
			}
			m_BoundingRect = new Rectangle(minX, minY, maxX - minX, maxY - minY);
		}
	}
	/**
	 * Centers the label on the midpoint of the two protruding points and picks the arrow from the
	 * larger axis difference. Example: protruding points (110,50) and (190,80) with a 16x16 label
	 * give location (142,57). Since dx 80 >= dy 30 and 110 <= 190, the direction is LEFT_TO_RIGHT.
	 */
	public void positionIcon()
	{
		QBTableView.Connector[] conns = getConnectors();
		if (conns != null) {
			Rectangle rc = m_Icon.getBounds();
			int midx = conns[0].protrudingPoint.x + (conns[1].protrudingPoint.x - conns[0].protrudingPoint.x) / 2 - rc.width / 2;
			int midy = conns[0].protrudingPoint.y + (conns[1].protrudingPoint.y - conns[0].protrudingPoint.y) / 2 - rc.height / 2;
			if (rc.x != midx || rc.y != midy) {
				m_Icon.setLocation(midx, midy);
			}
			int dx = Math.abs(conns[0].protrudingPoint.x - conns[1].protrudingPoint.x);
			int dy = Math.abs(conns[0].protrudingPoint.y - conns[1].protrudingPoint.y);
			// Ties count as horizontal: when dx equals dy, left or right is chosen. In the
			// vertical branch dy is greater than dx, so the two y values always differ there.
			if (dx >= dy) {
				if (conns[0].protrudingPoint.x <= conns[1].protrudingPoint.x) {
					m_Direction = LEFT_TO_RIGHT;
				} else {
					m_Direction = RIGHT_TO_LEFT;
				}
			} else {
				if (conns[0].protrudingPoint.y < conns[1].protrudingPoint.y) {
					m_Direction = TOP_TO_BOTTOM;
				} else {
					m_Direction = BOTTOM_TO_TOP;
				}
			}
			m_Icon.setIcon(getIcon());
		}
	}
	/**
	 * m_Direction stays 0 until positionIcon first runs, so UNKNOWN is returned before that.
	 */
	public Icon getIcon()
	{
		if (m_Direction == LEFT_TO_RIGHT) {
			return LEFT_RIGHT;
		}
		if (m_Direction == RIGHT_TO_LEFT) {
			return RIGHT_LEFT;
		}
		if (m_Direction == TOP_TO_BOTTOM) {
			return TOP_BOTTOM;
		}
		if (m_Direction == BOTTOM_TO_TOP) {
			return BOTTOM_TOP;
		}
		return UNKNOWN;
	}
	/**
	 * Draws three segments: out from the first table to its protruding point, across to the second
	 * protruding point, and back in to the second table.
	 */
	public void paint(Graphics g)
	{
		QBTableView.Connector[] conns = getConnectors();
		if (conns != null) {
			g.drawLine(conns[0].touchingPoint.x, conns[0].touchingPoint.y, conns[0].protrudingPoint.x, conns[0].protrudingPoint.y);
			g.drawLine(conns[0].protrudingPoint.x, conns[0].protrudingPoint.y, conns[1].protrudingPoint.x, conns[1].protrudingPoint.y);
			g.drawLine(conns[1].protrudingPoint.x, conns[1].protrudingPoint.y, conns[1].touchingPoint.x, conns[1].touchingPoint.y);
		}
	}
	/**
	 * Returns null when either column's table has no view on the canvas.
	 */
	protected QBTableView[] getViews()
	{
		QBColumn col1 = m_Link.getColumn1();
		QBColumn col2 = m_Link.getColumn2();
		QBTable tab1 = col1.getTable();
		QBTable tab2 = col2.getTable();
		QBTableView[] ret = new QBTableView[2];
		ret[0] = m_View.lookupView(tab1);
		if (ret[0] == null) {
			return null;
		}
		ret[1] = m_View.lookupView(tab2);
		if (ret[1] == null) {
			return null;
		}
		return ret;
	}
	/**
	 * When the first table's view starts left of the second, the first table's right connector is
	 * joined to the second's left one. Otherwise, including equal x, the sides are swapped.
	 */
	protected QBTableView.Connector[] getConnectors()
	{
		QBTableView.Connector[] ret = new QBTableView.Connector[2];
		QBColumn col1 = m_Link.getColumn1();
		QBColumn col2 = m_Link.getColumn2();
		QBTableView[] tvs = getViews();
		if (tvs[0].getLocation().x < tvs[1].getLocation().x) {
			ret[0] = tvs[0].getRightConnector(col1);
			ret[1] = tvs[1].getLeftConnector(col2);
		} else {
			ret[0] = tvs[0].getLeftConnector(col1);
			ret[1] = tvs[1].getRightConnector(col2);
		}
		return ret;
	}
	/**
	 * A red circle, shown until a direction is known.
	 */
	private static class UnknownIcon implements Icon
	{
		public int getIconWidth()
		{
			return 16;
		}
		public int getIconHeight()
		{
			return 16;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(Color.red);
			g.drawOval(x + 2, y + 2, 13, 13);
		}
	}
	/**
	 * Each arrow icon draws a white 12x12 box at offset 2 inside a 16x16 area, with a yellow
	 * triangle over it. This one points right, through (2,2), (14,8) and (2,14).
	 */
	private static class LRIcon implements Icon
	{
		public int getIconWidth()
		{
			return 16;
		}
		public int getIconHeight()
		{
			return 16;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// Translating lets the shared static polygon use icon-relative coordinates; the
			// reverse translate restores the Graphics for later painting.
			g.translate(x, y);
			g.setColor(ARROW_BACKGROUND);
			g.fillRect(2, 2, 12, 12);
			g.setColor(Color.black);
			g.drawRect(2, 2, 12, 12);
			g.setColor(ARROW_COLOR);
			g.fillPolygon(m_Poly);
			g.setColor(Color.black);
			g.drawPolygon(m_Poly);
			g.translate(-x, -y);
		}
		private static Polygon m_Poly = new Polygon(new int[] {2, 14, 2}, new int[] {2, 8, 14}, 3);
	}
	/**
	 * The triangle (2,2), (8,14), (14,2) points down.
	 */
	private static class TBIcon implements Icon
	{
		public int getIconWidth()
		{
			return 16;
		}
		public int getIconHeight()
		{
			return 16;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.translate(x, y);
			g.setColor(ARROW_BACKGROUND);
			g.fillRect(2, 2, 12, 12);
			g.setColor(Color.black);
			g.drawRect(2, 2, 12, 12);
			g.setColor(ARROW_COLOR);
			g.fillPolygon(m_Poly);
			g.setColor(Color.black);
			g.drawPolygon(m_Poly);
			g.translate(-x, -y);
		}
		private static Polygon m_Poly = new Polygon(new int[] {2, 8, 14}, new int[] {2, 14, 2}, 3);
	}
	/**
	 * The triangle (2,14), (8,2), (14,14) points up.
	 */
	private static class BTIcon implements Icon
	{
		public int getIconWidth()
		{
			return 16;
		}
		public int getIconHeight()
		{
			return 16;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.translate(x, y);
			g.setColor(ARROW_BACKGROUND);
			g.fillRect(2, 2, 12, 12);
			g.setColor(Color.black);
			g.drawRect(2, 2, 12, 12);
			g.setColor(ARROW_COLOR);
			g.fillPolygon(m_Poly);
			g.setColor(Color.black);
			g.drawPolygon(m_Poly);
			g.translate(-x, -y);
		}
		private static Polygon m_Poly = new Polygon(new int[] {2, 8, 14}, new int[] {14, 2, 14}, 3);
	}
	/**
	 * The triangle (14,2), (2,8), (14,14) points left.
	 */
	private static class RLIcon implements Icon
	{
		public int getIconWidth()
		{
			return 16;
		}
		public int getIconHeight()
		{
			return 16;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.translate(x, y);
			g.setColor(ARROW_BACKGROUND);
			g.fillRect(2, 2, 12, 12);
			g.setColor(Color.black);
			g.drawRect(2, 2, 12, 12);
			g.setColor(ARROW_COLOR);
			g.fillPolygon(m_Poly);
			g.setColor(Color.black);
			g.drawPolygon(m_Poly);
			g.translate(-x, -y);
		}
		private static Polygon m_Poly = new Polygon(new int[] {14, 2, 14}, new int[] {2, 8 , 14}, 3);
	}

	/**
	 * Registered with ToolTipManager explicitly because the tooltip comes from an overridden
	 * getToolTipText rather than from setToolTipText; dispose unregisters it.
	 */
	private class LinkIcon extends JLabel
	{
		public LinkIcon()
		{
			super(UNKNOWN);
			setSize(getPreferredSize());
			ToolTipManager.sharedInstance().registerComponent(this);
		}
		/**
		 * Built on each hover from the link's two column full names, joined with "=".
		 */
		public String getToolTipText()
		{
			QBColumn col1 = m_Link.getColumn1();
			QBColumn col2 = m_Link.getColumn2();
			return col1.getFullName() + "=" + col2.getFullName();
		}
		public void dispose()
		{
			ToolTipManager.sharedInstance().unregisterComponent(this);
		}
	}
	/**
	 * Every move, resize or show of either table view recenters the icon; hiding does nothing.
	 */
	class CL implements ComponentListener
	{
		public void componentResized(ComponentEvent ev)
		{
			positionIcon();
		}
		public void componentMoved(ComponentEvent ev)
		{
			positionIcon();
		}
		public void componentShown(ComponentEvent ev)
		{
			positionIcon();
		}
		public void componentHidden(ComponentEvent ev)
		{
		}
	}
	private QBView m_View;
	QBLink m_Link;
	private ComponentListener m_CL = new CL();
	private LinkIcon m_Icon = new LinkIcon();
	private Rectangle m_BoundingRect;
	private int m_Direction;
	public static final Icon UNKNOWN = new UnknownIcon();
	public static final Icon LEFT_RIGHT = new LRIcon();
	public static final Icon RIGHT_LEFT = new RLIcon();
	public static final Icon TOP_BOTTOM = new TBIcon();
	public static final Icon BOTTOM_TOP = new BTIcon();
	public static final int LEFT_TO_RIGHT = 1;
	public static final int RIGHT_TO_LEFT = 2;
	public static final int TOP_TO_BOTTOM = 3;
	public static final int BOTTOM_TO_TOP = 4;
	static final Color ARROW_BACKGROUND = Color.white;
	static final Color ARROW_COLOR = Color.yellow;
}
