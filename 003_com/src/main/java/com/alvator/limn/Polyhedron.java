package com.alvator.limn;

import com.alvator.util.Point3d;

import java.awt.Graphics2D;
import java.util.List;

/*****************************************************************************************************************************

 IMPLEMENTATION NOTES

 All (public) points are stored in vertices (m_Vertices) in modelcoords relative to the object's local origin.
 Any code requiring these local coords can extract them directly from there.

 If you wish to view them in a different position and/or orientation (such as worldcoords)
 a copy of them, transformed into these coords, is stored in transformedVertices.
 The transformed coords are lazily calculated in Object3d.

 ****************************************************************************************************************************/

/**
 * A Polyhedron contains a set of polygons and the data for them and (optionally) a link back to the Object3d owning
 * it.
 * 
 * A Polyhedron is composed of IndexingPolygons.
 * 
 * Each IndexingPolygon contains an array of 'vertex indexes' (ie index into vertices in this Polyhedron). This allows
 * easy sharing of points between polygons and simplifies the task of building composite objects.
 */
public class Polyhedron
{
    /**
     * Create a Polyhedron with the specified points and polygons. Each of the polygons is told which Polyhedron it
     * belongs to.
     * 
     * @param points
     *            The points.
     * @param polys
     *            The polygons.
     */
    public Polyhedron(ArrayOf3dPoints points, IndexingPolygon[] polys)
    {
        m_Vertices = points;
        // Sized once from the vertex count. setVertices doesn't resize it, so replacement vertices
        // must keep the same npoints.
        m_TransformedVertices = new ArrayOf3dPoints(points.npoints);
        m_Polygons = polys;

        for (int i = 0; i < polys.length; ++i)
        {
            // The array itself is kept in the final m_Polygons field, and every polygon is bound
            // to this polyhedron.
            polys[i].setPolyhedron(this);
        }
    }

    /**
     * Set the Object3d to which this Polyhedron will belong. Note that a given Polyhedron may ONLY be a part of one
     * Object3d.
     * 
     * @param obj
     *            The Object3d.
     */
    public void setObject(Object3d obj)
    {
        // One-time binding: a second call throws even for the same object. Passing null leaves it
        // unset.
        if (m_Object != null)
        {
            throw new RuntimeException("Object already set");
        }

        m_Object = obj;
    }

    /**
     * Get the number of polygons in this Polyhedron.
     * 
     * @return The count.
     */
    public int getPolygonCount()
    {
        return m_Polygons.length;
    }

    /**
     * Get the offset of the specified polygon.
     * 
     * @param poly
     *            The polygon.
     * @return The offset or -1 if it wasn't found.
     */
    public int getPolygonIndex(IndexingPolygon poly)
    {
        for (int i = 0; i < m_Polygons.length; ++i)
        {
            // Identity comparison, not equals.
            if (m_Polygons[i] == poly)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Is any polygon in this Polyhedron translucent?
     * 
     * @return True if so.
     */
    public boolean isTranslucent()
    {
        for (int i = 0; i < m_Polygons.length; ++i)
        {
            if (m_Polygons[i].isTranslucent())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the indexed polygon.
     * 
     * @param idx
     *            The index.
     * @return The polygon.
     */
    public IndexingPolygon getPolygon(int idx)
    {
        // An index outside 0..getPolygonCount()-1 throws ArrayIndexOutOfBoundsException.
        return m_Polygons[idx];
    }

    /**
     * Build all faces found in all polygons in the Polyhedron.
     * 
     * @param faces
     *            List to append faces to.
     */
    public void buildFaces(List<RenderedPolygon.Face> faces)
    {
        for (int i = 0; i < m_Polygons.length; ++i)
        {
            m_Polygons[i].buildFaces(faces);
        }
    }

    // SET/GET VIEWPOINTS
    /**
     * Set the points in the view coordinate system for this Polyhedron.
     * 
     * @param pts
     *            The points in the view coordinate system for this Polyhedron.
     */
    public void setViewPoints(ArrayOf3dPoints pts)
    {
        // Null until the first Object3d.update.
        m_ViewPoints = pts.makeClone();
    }

    /**
     * Get the points in the view coordinate system for this Polyhedron.
     * 
     * @return The points in the view coordinate system for this Polyhedron.
     */
    public ArrayOf3dPoints getViewPoints()
    {
        return m_ViewPoints;
    }

    /**
     * Set the projected (screen) points for this Polyhedron.
     * 
     * @param pts
     *            The screen points.
     */
    public void setProjectedPoints(ArrayOf3dPoints pts)
    {
        // Null until the first Object3d.update.
        m_ProjectedPoints = pts.makeClone();
    }

    /**
     * Get the projected (screen) points for this Polyhedron.
     * 
     * @return The screen points.
     */
    public ArrayOf3dPoints getProjectedPoints()
    {
        return m_ProjectedPoints;
    }

    /**
     * Paint all the polygons in this Polyhedron.
     * 
     * @param g
     *            The graphics context.
     * @param cxt
     *            The render context.
     */
    public void paint(Graphics2D g, RenderContext cxt)
    {
        for (int n = 0; n < m_Polygons.length; ++n)
        {
            m_Polygons[n].paint(g, cxt);
        }
    }

    /**
     * Make a copy of this Polyhedron.
     * 
     * @return The copy.
     */
    public Polyhedron makeClone()
    {
        IndexingPolygon[] polys = new IndexingPolygon[m_Polygons.length];

        for (int n = 0; n < m_Polygons.length; ++n)
        {
            // Vertices and polygons are cloned, and the constructor rebinds the cloned polygons.
            // The id, owner, view points and projected points are not carried over.
            polys[n] = m_Polygons[n].makeClone();
        }

        return new Polyhedron(m_Vertices.makeClone(), polys);
    }

    /**
     * Calculate the lighting for all the polygons in the Polyhedron. This is by taking the dot product of the light
     * vector with the normal of each polygon.
     * 
     * @param light
     *            The light vector.
     */
    public void calculateIntensities(Point3d light)
    {
        Point3d norm = new Point3d();

        for (int n = 0; n < m_Polygons.length; ++n)
        {
            // Find the normal vector
            m_Polygons[n].getNormal(norm);

            // A negative value represents a normal more or less opposed to the light.
            double intensity = norm.dotProduct(light);

            // Neither clamped nor normalised here; the value scales with the lengths of the normal
            // and the light vector.
            m_Polygons[n].setIntensity(intensity);
        }
    }

    /**
     * Get the model coordinate vertices for this Polyhedron.
     * 
     * @return The model coordinate vertices for this Polyhedron.
     */
    public ArrayOf3dPoints getVertices()
    {
        return m_Vertices;
    }

    /**
     * Set the model coordinate vertices.
     * 
     * @param pts
     *            The model coordinate vertices.
     */
    public void setVertices(ArrayOf3dPoints pts)
    {
        // Nothing is marked dirty in Object3d, so the transformed copy keeps its old values until
        // setPolyhedron or setScalingFactor runs.
        m_Vertices = pts;
    }

    /**
     * Scale the vertices in the x, y and z axes.
     * 
     * @param fx
     *            The scale factor in the x axis.
     * @param fy
     *            The scale factor in the y axis.
     * @param fz
     *            The scale factor in the z axis.
     */
    public void scalePoints(double fx, double fy, double fz)
    {
        // Scales the master copies in place, affecting everything that shares this array. Example:
        // (2,1,1) doubles every x. Object3d is not marked dirty.
        for (int n = 0; n < m_Vertices.npoints; ++n)
        {
            m_Vertices.x[n] *= fx;
            m_Vertices.y[n] *= fy;
            m_Vertices.z[n] *= fz;
        }
    }

    /**
     * Get the vertices in the world coordinates.
     * 
     * @return The vertices in the world coordinates.
     */
    public ArrayOf3dPoints getTransformedVertices()
    {
        return m_TransformedVertices;
    }

    /**
     * Set the id (for debugging only).
     * 
     * @param id
     *            The id.
     */
    public void setId(String id)
    {
        m_Id = id;
    }

    /**
     * Return the id (for debugging only).
     * 
     * @return The id.
     */
    public String getId()
    {
        return m_Id;
    }

    @Override
    public String toString()
    {
        // Null unless setId was called.
        return m_Id;
    }

    // ----------------------------------------------------------------------------------------------

    protected String m_Id;
    // The vertices below are the MASTER COPIES in model coordinates. Any modification must be applied back to these.
    protected ArrayOf3dPoints m_Vertices;
    protected ArrayOf3dPoints m_TransformedVertices; // These get updated on move/rotate etc

    // The polygons are JUST pointers into the vertices in the ArrayOf3dPoints
    protected final IndexingPolygon[] m_Polygons;

    // Projected points for drawing the polygons
    protected ArrayOf3dPoints m_ProjectedPoints;

    // View points for clipping and sorting the polygons
    protected ArrayOf3dPoints m_ViewPoints;

    // The Object3d that I belong to (may be unset)
    protected Object m_Object;
}
