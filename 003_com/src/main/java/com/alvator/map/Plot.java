/*
 * Wraps an IShapes collection for hit-testing, lookup and drawing of map shapes. draw paints every
 * shape, taking fill colours per key from FillData when given. The static drawLayer paints shapes
 * from an iterator with fixed colours and turns point shapes that carry a name into
 * PointOfInterest records. Shapes must be set through the constructor or setShapes before the
 * other instance methods are used, apart from hasShapes and getShapes. Type codes are compared as
 * plain numbers: 0 is skipped, only 3 is filled, and 1 with no outline Shape becomes a point of
 * interest.
 */
package com.alvator.map;

import com.alvator.map.panel.PointOfInterest;
import com.alvator.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Plot
    {
    public Plot ()
        {
        }
    public Plot (IShapes shapes)
        {
        setShapes (shapes);
        }
    public boolean hasShapes ()
        {
        return m_Shapes != null;
        }
    public void setShapes (IShapes shapes)
        {
        // Rejecting null means that once shapes are set, m_Shapes never goes back to null.
        if (shapes == null)
            throw new IllegalArgumentException ("shapes==null");
        m_Shapes = shapes;
        }
    public IShapes getShapes ()
        {
        return m_Shapes;
        }
    public boolean isOriginBottomLeft ()
        {
        return m_Shapes.isOriginBottomLeft ();
        }
    public Rectangle2D getBounds ()
        {
        return m_Shapes.getBounds ();
        }
    public IShape getShapeAt (Point2D pt)
        {
        // The first shape in list order that reports a hit wins, so where shapes overlap the
        // earlier one is returned.
        for (IShape s : m_Shapes.getShapes ())
            if (s.isHit (pt))
                return s;
        return null;
        }
    public IShape getShape (int shapeIndex)
        {
        List<? extends IShape> shapes = m_Shapes.getShapes ();
        // An out-of-range index returns null rather than throwing.
        if (shapeIndex >= 0 && shapeIndex < shapes.size ())
            return shapes.get (shapeIndex);
        return null;
        }
    public Set<String> getAttributes (String name)
        {
        Set<String> values = new HashSet<String> ();
        // A null or empty name collects the shape names instead of an attribute's values.
        if (StringUtil.isEmpty (name))
            {
            for (IShape s : m_Shapes.getShapes ())
                values.add (s.getName ());
            }
        else
            for (IShape s : m_Shapes.getShapes ())
                {
                String value = s.getAttribute (name);
                // Shapes that lack the attribute are skipped, and repeated values collapse because
                // the result is a set.
                if (value != null)
                    values.add (value);
                }
        return values;
        }
    public void draw (Graphics2D g2, Color lineOrNull, Color fillOrNull,
                      String mapKey, FillData data)
        {
        Map<Object, Color> keyColorMap;
        if (data != null)
            keyColorMap = data.getKeyColorMap ();
        else
            keyColorMap = Collections.emptyMap ();
        // A stroke width of 0 draws the thinnest line the device can render, whatever the current
        // transform.
        g2.setStroke (new BasicStroke (0));
        for (IShape s : m_Shapes.getShapes ())
            {
            int type = s.getType ();
            // Type 0 shapes get neither a fill nor an outline.
            if (type == 0)
                continue;
            Shape shape = s.getShape ();
            if (shape != null)
                {
                if (type == 3)
                    {
                    Object key;
                    // The lookup key is the shape's mapKey attribute, or its name when mapKey is
                    // empty; for example, with FillData mapping "North" to red, a shape named
                    // "North" is filled red.
                    if (StringUtil.notEmpty (mapKey))
                        key = s.getAttribute (mapKey);
                    else
                        key = s.getName ();
                    Color fill = keyColorMap.get (key);
                    // An unmatched key falls back to the default fill; if that is null too, the
                    // shape is left unfilled but may still be outlined.
                    if (fill == null)
                        fill = fillOrNull;
                    if (fill != null)
                        {
                        g2.setColor (fill);
                        g2.fill (shape);
                        }
                    }
                // The outline is drawn after any fill, for every non-zero shape type that has a
                // Shape.
                if (lineOrNull != null)
                    {
                    g2.setColor (lineOrNull);
                    g2.draw (shape);
                    }
                }
            }
        }
    public static List<PointOfInterest> drawLayer (Graphics2D g2, IShapeIterator shapes,
        Color fillOrNull, Color lineOrNull)
        throws IOException
        {

        List<PointOfInterest> pois = new ArrayList<PointOfInterest>();

        while (shapes.hasNext ())
            {
            IShape s = shapes.next ();
            int type = s.getType ();
            if (type == 0)
                continue;
            Shape shape = s.getShape ();
            if (shape != null)
                {
                if (type == 3)
                    {
                    if (fillOrNull != null)
                        {
                        g2.setColor (fillOrNull);
                        g2.fill (shape);
                        }
                    }
                if (lineOrNull != null)
                    {
                    g2.setColor (lineOrNull);
                    g2.draw (shape);
                    }
                }
            else if (type == 1)
                {
                Rectangle2D rc = s.getBounds();
                Point2D ptSrc = new Point2D.Double(rc.getMinX(), rc.getMinY());

                String idString = s.getAttribute("POI_ID");
                // POI_ID is parsed as a double and later truncated to long, so "12.0" gives 12; a
                // missing or non-numeric id throws and ends the whole layer, even for a point that
                // has no name.
                double idDouble = Double.parseDouble(idString);

                String name = s.getAttribute("POI_NAME");
                // Points with no POI_NAME are drawn nowhere and are not returned.
                if (StringUtil.notEmpty(name))
                    pois.add(new PointOfInterest((long)idDouble, ptSrc, name));
                }
            }
        return pois;
        }

//  Member Variables
    private IShapes m_Shapes;
    }
