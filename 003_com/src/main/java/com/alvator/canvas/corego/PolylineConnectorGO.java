package com.alvator.canvas.corego;

import com.alvator.canvas.I18N;
import com.alvator.canvas.diagram.MouseTool;
import com.alvator.canvas.diagram.PolylineTracker;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.Geometry;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * An extension of ConnectorGO that is laid out in straight line segments between intermediate nodes.
 * Nodes can be added and removed through the popup menu and dragged through their handles.
 */
public class PolylineConnectorGO extends ConnectorGO {

    @Override
    public String getTypeName() {
        return "PolylineConnectorGO";
    }

    /**
     * Connects the two GOs. Note the use of 0,0 to the snapToEdge: each end is snapped towards the point
     * where the other GO's edge is closest to the origin.
     */
    public void setPt(GO start, GO stop) {
        // pt1 is the point on the stop GO's edge nearest the origin, and pt2 the same for the
        // start GO; each end is then snapped towards the other GO's point.
        Point pt1 = stop.snapToEdge(new Point(0, 0));
        Point pt2 = start.snapToEdge(new Point(0, 0));
        setStart(start, start.snapToEdge(pt1));
        setStop(stop, stop.snapToEdge(pt2));
    }

    @Override
    public void move(int offx, int offy) {
        // Only intermediate nodes move; the two ends follow their connected GOs through m_Start
        // and m_Stop.
        for (int i = 1; i < m_Points.length - 1; i++) {
            m_Points[i].x += offx;
            m_Points[i].y += offy;
        }
    }

    /**
     * @see com.alvator.canvas.diagram.MouseTool
     */
    @Override
    public MouseTool getTracker(SelectionManager sm, MouseEvent e) {
        return new PolylineTracker(sm, this);
    }

    /**
     * Building block for other extensions of ConnectorGO
     */
    public int getPointCount() {
        return m_Points.length;
    }

    /**
     * Index 0 and the last index come from the connections, so those entries of m_Points are never
     * read here; intermediate nodes are returned as copies.
     */
    public Point getPoint(int idx) {
        if (idx == 0) {
            return m_Start.getPoint();
        }
        if (idx == m_Points.length - 1) {
            return m_Stop.getPoint();
        }
        return (Point)m_Points[idx].clone();
    }

    public void setPoint(int idx, Point pt) {
        assert false : "dead end";
        assert idx != 0;
        assert idx != m_Points.length - 1;
        m_Points[idx].x = pt.x;
        m_Points[idx].y = pt.y;
    }

    /**
     * Returns copies of the line's points, with the ends taken from the start and stop connections.
     */
    @Override
    protected Point[] getPoints() {
        // Returns null while the start connection is unset.
        if (m_Start == null) {
            return null;
        }
        Point[] pts = new Point[m_Points.length];
        pts[0] = m_Start.getPoint();
        pts[m_Points.length - 1] = m_Stop.getPoint();
        for (int i = 1; i < m_Points.length - 1; i++) {
            pts[i] = (Point) m_Points[i].clone();
        }
        return pts;
    }

    /**
     * Comprehensive popup menu - not all the options may be valid for all popups
     */
    @Override
    public JPopupMenu getPopupMenu(Point pt) {
        boolean editable = getDiagram().isEditable();
        JPopupMenu pm = super.getPopupMenu(pt);
        pm.addSeparator();
        JMenuItem mi;
        mi = new JMenuItem(I18N.CANVAS.getString("PolylineConnectorGO.AddNode"));
        mi.addActionListener(new AddNodeListener(pt));
        mi.setEnabled(editable);
        pm.add(mi);
        mi = new JMenuItem(I18N.CANVAS.getString("PolylineConnectorGO.DeleteNode"));
        mi.addActionListener(new DeleteNodeListener(pt));
        // Delete is enabled only when pt lies within SHORTEST_LINE of an intermediate node, the
        // same test removeNode uses.
        mi.setEnabled(editable && hitsNode(pt));
        pm.add(mi);
        return pm;
    }

    @Override
    public Point snapToEdge(Point c) {
        Point[] points = getPoints();
        int id = 0;
        double ln = Double.MAX_VALUE;
        // Strict < keeps the earliest segment when two are equally close.
        for (int i = 0; i < points.length - 1; i++) {
            Point start = points[i];
            Point end = points[i + 1];
            final double dist = Geometry.distanceToLineInclusive(start, end, c);
            if (dist < ln) {
                id = i;
                ln = dist;
            }
        }
        return Geometry.closestPointOnLineInclusive(points[id], points[id + 1], c);
    }

    @Override
    protected void buildHandles(List<Handle> list, boolean editable) {
        for (int i = 1; i < m_Points.length - 1; i++) {
            // Node i gets handle id i - 1 + HANDLE_ID_BASE, so the first intermediate node is 100.
            list.add(new Handle(i - 1 + HANDLE_ID_BASE, this, Cursor.MOVE_CURSOR, editable));
        }
        super.buildHandles(list, editable);
    }

    @Override
    public synchronized Point getHandlePoint(Handle h) {
        int i = h.getId();
        if (i >= HANDLE_ID_BASE) {
            // Reverses the id mapping in buildHandles: id 100 maps to m_Points[1].
            return (Point) m_Points[i - HANDLE_ID_BASE + 1].clone();
        }
        return super.getHandlePoint(h);
    }

    /**
     * Moves a node or an end of the line, aligning it with its neighbouring points. Intermediate nodes are kept
     * at non-negative coordinates; the ends are snapped to the edges of the connected GOs.
     */
    @Override
    public synchronized void setHandlePoint(Handle h, Point pt) {
        int id = h.getId();
        Point[] pts = getPoints();
        if (id >= HANDLE_ID_BASE) {
            // Node handle ids give i of at least 1, and i is then a valid neighbour index on both
            // sides.
            int i = id - HANDLE_ID_BASE + 1;
            if (i > 0) {
                alignPoint(pt, pts[i - 1]);
            }
            if (i < pts.length - 1) {
                alignPoint(pt, pts[i + 1]);
            }
            // Negative coordinates are clamped to zero: a drop at (-5, 20) stores (0, 20).
            m_Points[i].x = Math.max(0, pt.x);
            m_Points[i].y = Math.max(0, pt.y);
        } else {
            switch (id) {
            // Id 1 is the start end: it is aligned with the first point after it and then snapped
            // onto the start GO's edge.
            case 1: {
                alignPoint(pt, pts[1]);
                Point pt1 = m_Start.snapToEdge(pt);
                m_Start.setPoint(pt1);
                break;
            }
            // Id 2 is the stop end, aligned with the point before it and snapped onto the stop
            // GO's edge.
            case 2: {
                alignPoint(pt, pts[pts.length - 2]);
                Point pt2 = m_Stop.snapToEdge(pt);
                m_Stop.setPoint(pt2);
                break;
            }
            default:
                assert false : "dead end";
                break;
            }
        }
    }

    protected class AddNodeListener implements ActionListener {
        final Point m_Pt;

        public AddNodeListener(Point pt) {
            m_Pt = pt;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addNewNode(m_Pt);
        }
    }

    /**
     * Adds a node on the segment closest to the given point, snapped down to the grid, and returns its index.
     */
    protected int addNewNode(Point pt) {
        Point[] pts = getPoints();
        int idx = 0;
        double len = Double.MAX_VALUE;
        // Same nearest-segment search as snapToEdge; on a tie the earlier segment wins.
        for (int i = 0; i < pts.length - 1; i++) {
            Point start = pts[i];
            Point stop = pts[i + 1];
            final double dist = Geometry.distanceToLine(start, stop, pt);
            if (dist < len) {
                idx = i;
                len = dist;
            }
        }
        Point newPt = Geometry.closestPointOnLine(pts[idx], pts[idx + 1], pt);
        Point[] newPts = new Point[pts.length + 1];
        // Points up to idx are copied, the new node goes in at idx + 1, and the rest shift up by
        // one.
        for (int i = 0; i <= idx; i++) {
            newPts[i] = (Point) pts[i].clone();
        }
        newPts[idx + 1] = (Point) newPt.clone();
        Dimension grid = getDiagram().getGridSize();
        // Snaps towards zero using the remainder: x = 47 on a grid of 10 gives 40; a zero grid
        // size throws ArithmeticException.
        newPts[idx + 1].x -= newPts[idx + 1].x % grid.width;
        newPts[idx + 1].y -= newPts[idx + 1].y % grid.height;
        for (int i = idx + 1; i < pts.length; i++) {
            newPts[i + 1] = (Point) pts[i].clone();
        }
        // m_Points must be replaced before the selection cache is rebuilt so the handles match the
        // new node count.
        m_Points = newPts;
        SelectionManager sm = getDiagram().getSelectionManager();
        sm.buildSelectionCache(); // refresh any selection handles
        RectangleEx rc = getPaintRect();
        // The paint rect is grown by 3 before it is redrawn.
        rc.grow(3);
        getDiagram().getCanvas().drawRect(rc.left, rc.top, rc.width(), rc.height());
        return idx + 1;
    }

    protected class DeleteNodeListener implements ActionListener {
        final Point m_Pt;

        public DeleteNodeListener(Point pt) {
            m_Pt = pt;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeNode(m_Pt);
        }
    }
    
    /**
     * Return true if the given point is close to an intermediate node
     */
    protected boolean hitsNode(Point pt) {
        Point[] pts = getPoints();
        // skip over the head and the tail of the list, as these are the end points
        for (int i = 1; i < pts.length - 1; i++) {
            final double dist = Geometry.distanceBetweenPoints(pts[i], pt);
            if (dist < SHORTEST_LINE) {
                return true;
            }
        }
        return false;
    }

    protected void removeNode(Point pt) {
        Point[] pts = getPoints();
        // Only points between the fixed head and tail counts are candidates; the first one within
        // SHORTEST_LINE is removed.
        for (int i = startPointCount(); i < pts.length - stopPointCount(); i++) {
            final double dist = Geometry.distanceBetweenPoints(pts[i], pt);
            if (dist < SHORTEST_LINE) {
                removeNode(i);
                break;
            }
        }
    }

    protected void removeNode(int idx) {
        assert idx >= startPointCount();
        assert idx < m_Points.length - stopPointCount();
        // The old bounds are taken before removal so the redrawn area covers both the old and the
        // new line.
        RectangleEx rc1 = getPaintRect();
        Point[] newPts = new Point[m_Points.length - 1];
        for (int i = 0; i < idx; i++) {
            newPts[i] = m_Points[i];
        }
        for (int i = idx + 1; i < m_Points.length; i++) {
            newPts[i - 1] = m_Points[i];
        }
        m_Points = newPts;
        SelectionManager sm = getDiagram().getSelectionManager();
        sm.buildSelectionCache(); // refresh any selection handles
        RectangleEx rc2 = getPaintRect();
        RectangleEx rc = rc1.union(rc2);
        rc.grow(3);
        getDiagram().getCanvas().drawRect(rc.left, rc.top, rc.width(), rc.height());
    }

    /**
     * Number of leading points that can never be deleted.
     */
    protected int startPointCount() {
        return 1;
    }

    protected int stopPointCount() {
        return 1;
    }

    protected static final int HIT_RADIUS = 6;

    protected static final int STRAIGHT_LINE = 4;

    protected static final int SHORTEST_LINE = 6;

    /**
     * Keeps node handle ids clear of the end handle ids 1 and 2.
     */
    protected static final int HANDLE_ID_BASE = 100;

}
