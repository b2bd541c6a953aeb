/*
 * Renders the world's objects as seen from a position and angle. paint gathers the world's
 * objects, updates each against one RenderContext, collects their polygons, orders them through
 * Dependency2 and paints them in that order. The world-to-view matrix is rebuilt lazily, only
 * after the position or angle changes. project transforms and then perspective-divides points into
 * two reusable 256-point buffers, so each result is overwritten by the next call.
 */
package com.alvator.limn;

import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Camera
{
	private static final Logger m_Log 
		= Logger.getLogger ( Camera.class);

    public Camera(World w, double viewAngle, Point3d pos, Angle3d agl)
    {
        // A default 100x100 screen lets the projection parameters be computed before setScreenSize
        // is ever called.
        m_Width = 100;
        m_Height = 100;
        m_ViewAngle = viewAngle;
        calculateParameters();
        // Forces the first updateMatrix to build the matrix, even if setOrientation below sees no
        // change from the default position and angle.
        m_MatrixIsDirty = true;
        m_World = w;
        m_VisibleObjects = new ArrayList<Object3d>();
        setOrientation(pos, agl);
    }

    public void setScreenSize(int w, int h)
    {
        m_Width = w;
        m_Height = h;
        calculateParameters();
    }

    private void calculateParameters()
    {
        // The shift halves with truncation, so width 101 gives origin 50.
        m_XOrigin = m_Width >> 1;
        m_YOrigin = m_Height >> 1;
        // With m_XOrigin 100 and view angle π/2, tan(π/4) is 1, so the distance is -100; a view
        // point with x 50 and z 100 then lands at screen x -50 + 100 = 50.
        m_ScreenDistance = -((double) m_XOrigin / Math.tan(m_ViewAngle / 2.0));
    }

    public void setOrientation(Point3d pos, Angle3d agl)
    {
        // Only real changes mark the matrix dirty, so repeating the same pose costs no rebuild.
        if (!m_WCSPosition.equals(pos))
        {
            m_WCSPosition.set(pos);
            m_MatrixIsDirty = true;
        }
        if (!m_Angle.equals(agl))
        {
            m_Angle.set(agl);
            m_MatrixIsDirty = true;
        }
    }

    public Rectangle2D getBoundingBox()
    {
        Rectangle2D bb = null;
        // The shared list is cleared and refilled, so the union covers the world's objects at call
        // time.
        m_VisibleObjects.clear();
        m_World.getObjects(m_VisibleObjects);
        int nbr = m_VisibleObjects.size();

        RenderContext cxt = new RenderContext(this, null);
        for (int n = 0; n < nbr; n++)
        {
            Object3d obj = m_VisibleObjects.get(n);
            Rectangle2D rc = obj.getBoundingBox(cxt);
            if (rc != null)
            {
                // The first non-null box seeds the union, and objects returning null are skipped;
                // null is returned when no object gives a box.
                if (bb == null)
                {
                    bb = rc;
                }
                else
                {
                    bb = bb.createUnion(rc);
                }
            }
        }
        return bb;
    }

    public void paint(Graphics2D g)
    {
	m_Log.debug ( "paint-begin");

        Point3d light = m_World.getLight();
        RenderContext cxt = new RenderContext(this, light);

        m_VisibleObjects.clear();
        m_World.getObjects(m_VisibleObjects);

       	List<IndexingPolygon> polys = new ArrayList<IndexingPolygon>();

        //Update transform and build polygons for all objects
        for (Object3d obj : m_VisibleObjects)
        {
            // Each object is updated against the context before its polygons are appended to the
            // shared list.
            obj.update(cxt);
            obj.buildPolygons(polys);
        }

	m_Log.debug ( "paint-built " + polys.size() + "polys");

        // Sort polygons into painting order
        List<IndexingPolygon> sorted = sortPolygons(polys);
	m_Log.debug ( "paint-sorted " + sorted.size() + "polys");

        // Polygons are filled in list order, so a later polygon overdraws earlier ones where they
        // overlap.
        for (IndexingPolygon p : sorted)
            p.paint(g, cxt);

	m_Log.debug ( "paint-end");
    }

    /**
     * Repeats paint's gathering steps, still updating every object, but neither sorts nor draws;
     * only the polygon count is returned.
     */
    public int countPolys()
    {
        Point3d light = m_World.getLight();
        RenderContext cxt = new RenderContext(this, light);

        m_VisibleObjects.clear();
        m_World.getObjects(m_VisibleObjects);

       	List<IndexingPolygon> polys = new ArrayList<IndexingPolygon>();

        //Update transform and build polygons for all objects
        for (Object3d obj : m_VisibleObjects)
        {
            obj.update(cxt);
            obj.buildPolygons(polys);
        }
	return polys.size();
    }

    private List<IndexingPolygon> sortPolygons(List<IndexingPolygon> list)
    {
	return Dependency2.order (list);
    }

    /**
     * Matches on toString, which for IndexingPolygon is the polyhedron id, a dot and the polygon
     * id; the first match wins, and null means no match.
     */
    IndexingPolygon getPolygon ( List<IndexingPolygon> polys, String id)
    {
	for ( IndexingPolygon p : polys)
	{
	    if ( id.equals ( p.toString()))
		return p;
	}
	return null;
    }

    public ArrayOf3dPoints project(ArrayOf3dPoints p3d)
    {
        // Input must hold at most 256 points, the buffers' length. The returned array is the
        // shared projection buffer, so keep a makeClone copy if it must outlive the next call.
        doTransform(p3d, m_TempWCSToVCSBuffer);
        doProjection(m_TempWCSToVCSBuffer, m_TempProjectionBuffer);
        return m_TempProjectionBuffer;
    }

    protected void doTransform(ArrayOf3dPoints worldCoords,
                               ArrayOf3dPoints viewCoords)
    {
        updateMatrix();
        m_WCStoVCSmatrix.transform(worldCoords, viewCoords);
        // Copying the count makes later loops read only the points just transformed.
        viewCoords.npoints = worldCoords.npoints;
    }

    protected void doProjection(ArrayOf3dPoints viewCoords,
                                ArrayOf3dPoints screenCoords)
    {
        for (int n = 0; n < viewCoords.npoints; n++)
        {
            double z = viewCoords.z[n];
            // The cast truncates the scaled value before the origin is added, so screen
            // coordinates are whole numbers although stored as doubles.
            screenCoords.x[n] = (int) (m_ScreenDistance * viewCoords.x[n] / z)
                + m_XOrigin;
            // y is negated because AWT screen rows grow downward.
            screenCoords.y[n] = -(int) (m_ScreenDistance * viewCoords.y[n] / z)
                + m_YOrigin;
            // View-space z is carried through unchanged; IndexingPolygon.getRange reads it from
            // the projected points as depth.
            screenCoords.z[n] = z;
        }
        screenCoords.npoints = viewCoords.npoints;
    }

    public void updateMatrix()
    {
        if (m_MatrixIsDirty)
        {
            m_WCStoVCSmatrix.makeWCStoVCStransform(m_WCSPosition, m_Angle);
            m_MatrixIsDirty = false;
        }
    }

    protected ArrayOf3dPoints m_TempProjectionBuffer = new ArrayOf3dPoints(
                                                                           256);
    protected ArrayOf3dPoints m_TempWCSToVCSBuffer = new ArrayOf3dPoints(256);

    protected double m_ScreenDistance;
    protected int m_XOrigin;
    protected int m_YOrigin;
    protected int m_Width;
    protected int m_Height;
    protected double m_ViewAngle;

    Matrix3d m_WCStoVCSmatrix = new Matrix3d();
    Point3d m_WCSPosition = new Point3d();
    Angle3d m_Angle = new Angle3d();
    boolean m_MatrixIsDirty;
    protected World m_World;
    protected List<Object3d> m_VisibleObjects;
}
