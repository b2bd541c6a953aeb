/*
 * Holds the DSShape points built by DSShapeLoader, together with the data table they came from.
 * Its overall bounds are computed on demand as the union of the point bounds.
 */
package com.alvator.map.ds;

import com.alvator.data2.DataTable;
import com.alvator.map.IShape;
import com.alvator.map.IShapes;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DSShapes implements IShapes
{
    public void add (DSShape shape)
    {
        m_Shapes.add (shape);
    }

    @Override
    public boolean isOriginBottomLeft ()
    {
        // Always reports a bottom-left origin for these coordinates.
        return true;
    }

    @Override
    public Rectangle2D getBounds ()
    {
        // Union of all point bounds; for example, points (1,2) and (4,0) give x=1, y=0, width 3,
        // height 2.
        Iterator<DSShape> it = m_Shapes.iterator ();

        if (it.hasNext ())
        {
            // copy so the union does not modify the first shape's own bounds
            Rectangle2D rc = (Rectangle2D) it.next ().getBounds ().clone ();
            while (it.hasNext ())
                Rectangle2D.union (rc, it.next ().getBounds (), rc);
            return rc;
        } else
        {
            // With no shapes, a new empty rectangle at the origin is returned.
            return new Rectangle2D.Float ();
        }
    }

    @Override
    public List<? extends IShape> getShapes ()
    {
        // Returns the live internal list, so changes through add are visible to earlier callers.
        return m_Shapes;
    }

    public void setRecords (DataTable table)
    {
        m_DataTable = table;
    }
    
    @Override
    public DataTable getRecords ()
    {
        return m_DataTable;
    }
    private List<DSShape> m_Shapes = new ArrayList<> ();
    private DataTable m_DataTable;
}
