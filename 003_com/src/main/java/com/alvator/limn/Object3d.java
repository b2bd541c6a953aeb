package com.alvator.limn;

import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An Object3d represents a simple polyhedron in 3D space.
 * 
 * You supply the position and angle of rotation (expressed as an Angle3d) in the constructor; the polyhedron and
 * scaling factor are supplied via setPolyhedron(...).
 * 
 * Objects can have properties attached, much like the properties of a Java Bean. These are simple key/value pairs.
 * 
 * A simple convenience mechanism is supplied to quickly derive a minimum bounding box.
 */
public abstract class Object3d
{
    /**
     * Create an Object3d.
     * 
     * @param world
     *            The World that Object3d will be a part of.
     * @param pos
     *            The position in world coordinates.
     * @param angle
     *            The angle of rotation.
     */
    public Object3d(World world, Point3d pos, Angle3d angle)
    {
        // The world.add call runs before any subclass constructor body. The world can therefore
        // hold this object before setPolyhedron has given it a polyhedron.
        m_World = world;
        m_Position = pos.makeClone();
        m_Angle = angle.makeClone();

        // Make sure we get rendered in this world...
        world.add(this);
    }

    /**
     * Set the id.
     * 
     * @param id
     *            The id.
     */
    public void setId(String id)
    {
        // Requires setPolyhedron to have been called first, because m_Polyhedron is null until
        // then.
        m_Polyhedron.setId(id);
    }

    /**
     * Set the polyhedron for this object.
     * 
     * @param poly
     *            The polyhedron.
     * @param scale
     *            The scaling factor.
     */
    protected void setPolyhedron(Polyhedron poly, Point3d scale)
    {
        // A fresh matrix and both dirty flags make the next update rebuild the matrix and the
        // transformed vertices. The scale is copied, and setScalingFactor later changes that
        // copy in place.
        m_Polyhedron = poly;
        m_TransformMatrix = new Matrix3d();
        m_Scale = scale.makeClone();
        m_VerticesAreDirty = true;
        m_MatrixIsDirty = true;
    }

    /**
     * Set a named property.
     * 
     * @param name
     *            The name of the property.
     * @param value
     *            The value of the property.
     */
    public void setProperty(String name, String value)
    {
        m_Properties.setProperty(name, value);
    }

    /**
     * Get the value of a named property.
     * 
     * @param name
     *            The name.
     * @return The value or null if the property has not been set.
     */
    public String getProperty(String name)
    {
        return m_Properties.getProperty(name);
    }

    // ----------------------------------------------------------------------------------------------

    /**
     * If we consider the distance to the object as the distance to the centre, what is the distance from the point
     * supplied?
     * 
     * @param toPoint
     *            The reference point.
     * @return The distance.
     */
    public final double distanceToPoint(Point3d toPoint)
    {
        // Measured from m_Position only, ignoring the object's extent.
        return Math.sqrt(m_Position.distanceToPoint2(toPoint));
    }

    /**
     * Get the 2D bounding box (screen units) of this Object3d.
     * 
     * @param cxt
     *            The render context.
     * @return The bounding box.
     */
    public Rectangle2D getBoundingBox(RenderContext cxt)
    {
        // The bounding box is the union of the projected vertices and every face's own box. Faces
        // that return null add nothing.
        updateVertices();

        ArrayOf3dPoints ownerPts = m_Polyhedron.getTransformedVertices();
        ArrayOf3dPoints screenPts = cxt.getCamera().project(ownerPts);

        Rectangle2D ret = screenPts.get2DBoundingBox();

        List<RenderedPolygon.Face> faces = new ArrayList<RenderedPolygon.Face>();
        m_Polyhedron.buildFaces(faces);

        for (RenderedPolygon.Face face : faces)
        {
            Rectangle2D rc = face.getBoundingBox(cxt, ownerPts);

            if (rc != null)
            {
                // The union is written back into ret, growing it in place.
                Rectangle2D.union(ret, rc, ret);
            }
        }
        return ret;
    }

    /**
     * Get the polyhedron for this Object3d.
     * 
     * @return The polyhedron.
     */
    public Polyhedron getPolyhedron()
    {
        return m_Polyhedron;
    }

    /**
     * Update the underlying polyhedron.
     * 
     * @param cxt
     *            The render context.
     */
    public void update(RenderContext cxt)
    {
        // The order is model to world, then world to view, then view to screen. View points are
        // kept for plane and sorting tests, and projected points for drawing.
        updateVertices();

        // Convert WCS into VCS (world cs into view cs)
        ArrayOf3dPoints worldCoords = m_Polyhedron.getTransformedVertices();
        ArrayOf3dPoints viewCoords = new ArrayOf3dPoints(worldCoords.npoints);
        cxt.getCamera().doTransform(m_Polyhedron.getTransformedVertices(), viewCoords);

        // Convert VCS into screen coords by projection
        ArrayOf3dPoints screenCoords = new ArrayOf3dPoints(worldCoords.npoints);
        cxt.getCamera().doProjection(viewCoords, screenCoords);

        m_Polyhedron.setViewPoints(viewCoords);
        m_Polyhedron.setProjectedPoints(screenCoords);

        updateIntensities(cxt.getLight());
    }

    /**
     * Update intensities of all polygons given direction of light.
     * 
     * The light vector is the vector from the light source to the world origin.
     * 
     * @param light
     *            The light vector.
     */
    protected void updateIntensities(Point3d light)
    {
        // Rotates the light by the negated object angles, bringing it into the object's unrotated
        // frame. Position and scale are not applied.
        Matrix3d mat = new Matrix3d();
        mat.makeIdentity();
        mat.concatRx(-m_Angle.x);
        mat.concatRy(-m_Angle.y);
        mat.concatRz(-m_Angle.z);

        Point3d out = new Point3d();
        mat.transformPoint(light, out);

        m_Polyhedron.calculateIntensities(out);
    }

    private void updateVertices()
    {
        // The transformed vertices depend on the matrix, so the matrix is refreshed first. The
        // flag is cleared only after the transform has run.
        if (m_VerticesAreDirty)
        {
            updateMatrix();
            m_TransformMatrix.transform(m_Polyhedron.getVertices(), m_Polyhedron.getTransformedVertices());
            m_VerticesAreDirty = false;
        }
    }

    private void updateMatrix()
    {
        // Only setPolyhedron and setScalingFactor set this flag. Otherwise the matrix keeps its
        // first build.
        if (m_MatrixIsDirty)
        {
            m_TransformMatrix.makeMCStoWCStransform(m_Position, m_Angle, m_Scale);
            m_MatrixIsDirty = false;
        }
    }

    /**
     * Transform a point from model coordinates to world coordinates.
     * 
     * @param ps
     *            The source point.
     * @param pd
     *            The destination point.
     */
    public void transformPoint(Point3d ps, Point3d pd)
    {
        updateMatrix();
        m_TransformMatrix.transformPoint(ps, pd);
    }

    /**
     * Transform an array of points from model coordinates to world coordinates.
     * 
     * @param source
     *            The source.
     * @param dest
     *            The destination.
     */
    void transformPoints(ArrayOf3dPoints source, ArrayOf3dPoints dest)
    {
        updateMatrix();
        m_TransformMatrix.transform(source, dest);
    }

    /**
     * Rotate an array of points from model coordinates to world coordinates.
     * 
     * @param source
     *            The source.
     * @param dest
     *            The destination.
     */
    void rotateNormals(ArrayOf3dPoints source, ArrayOf3dPoints dest)
    {
        updateMatrix();
        m_TransformMatrix.rotate(source, dest);
    }

    /**
     * Set the scaling factor for this Object3d. A point transforms to WCS via ... (1) scale about model origin (2)
     * rotate (3) translate to world
     * 
     * @param scale
     *            The scaling factor.
     */
    public void setScalingFactor(Point3d scale)
    {
        // Copies into the existing m_Scale, which is this object's own copy made in
        // setPolyhedron.
        m_Scale.set(scale);
        m_VerticesAreDirty = true;
        m_MatrixIsDirty = true;
    }

    /**
     * Get the scaling factor.
     * 
     * @return The scaling factor.
     */
    public Point3d getScalingFactor()
    {
        // The getters hand out makeClone results, so state changes only through the setters, which
        // mark the cache dirty.
        return m_Scale.makeClone();
    }

    /**
     * Get the position of this Object3d.
     * 
     * @return The position.
     */
    public final Point3d getPosition()
    {
        return m_Position.makeClone();
    }

    /**
     * Get the angle of this Object3d.
     * 
     * @return The angle.
     */
    public final Angle3d getAngle()
    {
        return m_Angle.makeClone();
    }

    /**
     * Gets the world coordinates for a point supplied in coordinates relative to this object (model coordinates).
     * 
     * @param relpos
     *            The relative coordinates.
     * @return The world coordinates.
     */
    public Point3d getWorldCoordForRelativePoint(Point3d relpos)
    {
        Point3d Pwcs = new Point3d();

        transformPoint(relpos, Pwcs);
        return Pwcs;
    }

    /**
     * Build list of polygons which should be rendered: all of them if the polyhedron is translucent, otherwise only
     * those which are not back faces.
     * 
     * @param polys
     *            List to append polygons to.
     */
    public void buildPolygons(List<IndexingPolygon> polys)
    {
        boolean translucent = m_Polyhedron.isTranslucent();
        IndexingPolygon[] ps = m_Polyhedron.m_Polygons;

        for (int i = 0; i < ps.length; i++)
        {
            // If any polygon is translucent, the whole polyhedron keeps its back faces too.
            if (translucent || !ps[i].isBackFace())
            {
                polys.add(ps[i]);
            }
        }
    }

    /**
     * Find the polygon with the specified id.
     * 
     * @param id
     *            The id.
     * @return The polygon or null.
     */
    public IndexingPolygon getPolygon(String id)
    {
        IndexingPolygon[] ps = m_Polyhedron.m_Polygons;

        for (int i = 0; i < ps.length; i++)
        {
            // Matches on toString(), not getId(). A null id throws here.
            if (id.equals(ps[i].toString()))
            {
                return ps[i];
            }
        }
        return null;
    }

    protected final World getWorld()
    {
        return m_World;
    }

    // ----------------------------------------------------------------------------------------------

    /**
     * Any properties associated with this Object3d.
     */
    protected Properties m_Properties = new Properties();
    protected World m_World;
    protected Point3d m_Position;
    protected Angle3d m_Angle;
    private Matrix3d m_TransformMatrix;
    private Polyhedron m_Polyhedron;
    private boolean m_VerticesAreDirty;
    private boolean m_MatrixIsDirty;
    private Point3d m_Scale;
}
