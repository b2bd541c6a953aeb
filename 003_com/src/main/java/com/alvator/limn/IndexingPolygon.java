/*
 * Represents one face of a polyhedron as indices into the polyhedron's shared vertex arrays, with
 * an optional shaded colour. Its geometric queries read the polyhedron's transformed, view or
 * projected points through those indices, so setPolyhedron must be called first, and at most once.
 * paint turns the projected points into an AWT polygon and fills it only when the face is
 * translucent or its screen winding is positive. Each constructor call takes the next number from
 * a static counter as the serial.
 */
package com.alvator.limn;

import com.alvator.util.Point3d;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.List;

public class IndexingPolygon
{
    protected int[] m_Indices;
    protected ShadedColor m_Color;
    protected boolean m_Translucent;
    protected Polyhedron m_Polyhedron;
    protected String m_Id;
    protected long m_Serial;

    /**
     * Shared by every instance and advanced by each constructor call; the first polygon gets 0.
     */
    private static long m_NextSerial;

    public IndexingPolygon(String id, int[] indices, ShadedColor color)
    {
        m_Id = id;
        m_Indices = indices;
        // The colour is cloned, so setIntensity here cannot alter a colour held elsewhere; a null
        // colour leaves the polygon uncoloured, and render then draws nothing.
        if (color != null)
        {
            m_Color = color.makeClone();
        }
        m_Translucent = (m_Color != null) && m_Color.isTranslucent();
        m_Serial = m_NextSerial++;
    }

    /**
     * Unlike the other constructor, this keeps the colour by reference and leaves the id null;
     * makeClone clones the colour itself before calling it.
     */
    public IndexingPolygon(int[] indices, ShadedColor color)
    {
        m_Indices = indices;
        m_Color = color;
        m_Translucent = (m_Color != null) && m_Color.isTranslucent();
        m_Serial = m_NextSerial++;
    }

    public long getSerial()
    {
        return m_Serial;
    }

    public void setPolyhedron(Polyhedron ph)
    {
        // A polygon belongs to one polyhedron, so a second call throws instead of rebinding it.
        if (m_Polyhedron != null)
        {
            throw new RuntimeException("Polyhedron already set");
        }
        m_Polyhedron = ph;
    }

    public Polyhedron getPolyhedron()
    {
        return m_Polyhedron;
    }

    public void buildFaces ( List<RenderedPolygon.Face> vec)
    {

    }

    /**
     * Stores the unit normal of this polygon's transformed vertices
     * in <code>normal</code>.
     */
    public void getNormal(Point3d normal)
    {
        ArrayOf3dPoints a = m_Polyhedron.getTransformedVertices();
        int index0 = m_Indices[0];
        int index1 = m_Indices[1];
        // The first, second and last vertices give two edges leaving vertex 0 towards its
        // neighbours; edges (1,0,0) and (0,1,0) give the cross product (0,0,1).
        int index2 = m_Indices[m_Indices.length - 1];

        Point3d origin = new Point3d(a.x[index0], a.y[index0], a.z[index0]);
        Point3d v2 = new Point3d(a.x[index1], a.y[index1], a.z[index1]);
        Point3d v1 = new Point3d(origin, v2);
        v2 = new Point3d(a.x[index2], a.y[index2], a.z[index2]);
        v2 = new Point3d(origin, v2);
        normal.vectorProduct(v1, v2);
        normal.normalize(1.0);
    }

    public RangeD getZRange()
    {
        ArrayOf3dPoints a = m_Polyhedron.getViewPoints();
        RangeD ret = new RangeD();
        for (int i = 0; i < m_Indices.length; i++)
        {
            Point3d pt = a.getPoint(m_Indices[i]);
            ret.add(pt.z);
        }

        return ret;
    }

    public RangeD[] getRange()
    {
        ArrayOf3dPoints a = m_Polyhedron.getProjectedPoints();
        // Slots 0, 1 and 2 hold the x, y and z ranges of the projected points, where z is the view
        // depth kept by Camera.doProjection.
        RangeD[] ret = new RangeD[] { new RangeD(), new RangeD(), new RangeD()};
        for (int i = 0; i < m_Indices.length; i++)
        {
            Point3d pt = a.getPoint(m_Indices[i]);
            ret[0].add(pt.x);
            ret[1].add(pt.y);
            ret[2].add(pt.z);
        }
        return ret;
    }

    public Plane getPlane()
    {
        ArrayOf3dPoints a = m_Polyhedron.getViewPoints();
        // The first three vertices define the plane, so the polygon needs at least three indices.
        return new Plane(a.getPoint(m_Indices[0]), a.getPoint(m_Indices[1]),
                         a.getPoint(m_Indices[2]));
    }

    public ArrayOf3dPoints getProjectedPoints()
    {
        ArrayOf3dPoints pts = m_Polyhedron.getProjectedPoints();
        // The result is a detached copy listing this polygon's vertices in index order, with
        // npoints equal to the index count.
        ArrayOf3dPoints ret = new ArrayOf3dPoints(m_Indices.length);
        for (int i = 0; i < m_Indices.length; i++)
        {
            ret.x[i] = pts.x[m_Indices[i]];
            ret.y[i] = pts.y[m_Indices[i]];
            ret.z[i] = pts.z[m_Indices[i]];
        }
        return ret;
    }

    public ArrayOf3dPoints getViewPoints()
    {
        ArrayOf3dPoints pts = m_Polyhedron.getViewPoints();
        ArrayOf3dPoints ret = new ArrayOf3dPoints(m_Indices.length);
        for (int i = 0; i < m_Indices.length; i++)
        {
            ret.x[i] = pts.x[m_Indices[i]];
            ret.y[i] = pts.y[m_Indices[i]];
            ret.z[i] = pts.z[m_Indices[i]];
        }
        return ret;
    }

    protected void buildPolygon(Polygon poly)
    {
        ArrayOf3dPoints pts = m_Polyhedron.getProjectedPoints();
        // Fresh arrays replace whatever the Polygon held, and projected coordinates are truncated
        // to int.
        poly.xpoints = new int[m_Indices.length];
        poly.ypoints = new int[m_Indices.length];
        for (int n = 0; n < m_Indices.length; n++)
        {
            int i = m_Indices[n];
            poly.xpoints[n] = (int) pts.x[i];
            poly.ypoints[n] = (int) pts.y[i];
        }
        poly.npoints = m_Indices.length;
    }

    public boolean isTranslucent()
    {
        return m_Translucent;
    }

    public boolean isBackFace()
    {
        ArrayOf3dPoints view = m_Polyhedron.getViewPoints();
        double p1x = view.x[m_Indices[1]];
        double p1y = view.y[m_Indices[1]];
        double v1x = view.x[m_Indices[2]] - p1x;
        double v1y = view.y[m_Indices[2]] - p1y;
        double v2x = view.x[m_Indices[0]] - p1x;
        double v2y = view.y[m_Indices[0]] - p1y;

        // This is the 2D cross product of the edges at vertex 1, using view x/y. For vertices
        // (0,0), (1,0), (1,1): v1 is (0,1), v2 is (-1,0), product 0·0 - (-1)·1 = 1, so the face
        // counts as a back face.
        double product = v1x * v2y - v2x * v1y;
        return (product > 0.0);
    }

    /**
     * Returns the z component of the cross product of the edges at the
     * second vertex; its sign gives the winding of the polygon.
     */
    protected static int orientation(Polygon poly)
    {
        int p1x = poly.xpoints[1];
        int p1y = poly.ypoints[1];
        int v1x = poly.xpoints[2] - p1x;
        int v1y = poly.ypoints[2] - p1y;
        int v2x = poly.xpoints[0] - p1x;
        int v2y = poly.ypoints[0] - p1y;

        // This is the same formula as isBackFace, but in integer screen pixels.
        return v1x * v2y - v2x * v1y;
    }

    public void setIntensity(double intensity)
    {
        if (m_Color != null)
        {
            m_Color.setIntensity(intensity);
        }
    }

    public void paint(Graphics2D g, RenderContext cxt)
    {
        Polygon poly = new Polygon(new int[m_Indices.length],
                                   new int[m_Indices.length], m_Indices.length);
        buildPolygon(poly);
        // Translucent polygons are filled whatever their winding, so their far sides show through;
        // opaque ones are filled only when the orientation is positive.
        if (m_Translucent || (orientation(poly) > 0))
        {
            render(g, cxt, poly);
        }
    }

    protected void render(Graphics2D g, RenderContext cxt, Polygon poly)
    {
        if (m_Color != null)
        {
            g.setColor(m_Color.getColor());
            g.fillPolygon(poly);
        }
    }

    /**
     * The clone copies the indices and colour but not the id or polyhedron, and gets a new serial,
     * so it needs setPolyhedron before any geometric query.
     */
    public IndexingPolygon makeClone()
    {
        int[] i = new int[m_Indices.length];
        System.arraycopy(m_Indices, 0, i, 0, m_Indices.length);
        return new IndexingPolygon(i,
                                   (m_Color != null) ? m_Color.makeClone()
                                                     : null);
    }

    public void setId(String id)
    {
        m_Id = id;
    }

    public String getId()
    {
        return m_Id;
    }

    public void setShadedColor(ShadedColor color)
    {
        // color must be non-null here, unlike in the constructors, because it is cloned at once.
        m_Color = color.makeClone();
        m_Translucent = m_Color.isTranslucent();
    }

    public ShadedColor getShadedColor()
    {
        return m_Color;
    }

    public int[] getIndices()
    {
        // A copy is returned, so callers cannot change this polygon's indices.
        int[] ret = new int[m_Indices.length];
        System.arraycopy(m_Indices, 0, ret, 0, ret.length);
        return ret;
    }

    public String toString()
    {
        // The result has the form "polyhedronId.polygonId", which Camera.getPolygon matches on; it
        // needs the polyhedron to be set.
        return m_Polyhedron.getId() + "." + m_Id;
    }
}
