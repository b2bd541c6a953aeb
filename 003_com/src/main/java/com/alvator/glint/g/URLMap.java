/*
 * Keeps clickable link regions and finds the one that contains a point. Each URLStruct pairs a URL
 * and description with a list of shapes and their combined bounding rectangle. addURLStruct puts
 * the newest struct first, so getURLStruct returns the most recently added struct with a shape
 * containing the point, or null when none does.
 */
package com.alvator.glint.g;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class URLMap 
{
    public URLMap() 
    {
    }

    public void addURLStruct(URLStruct s) 
    {
        // Inserting at index 0 lets a later region win over an earlier one where the two overlap.
        m_URLStructs.add(0, s);
    }

    public URLStruct getURLStruct(Point pt) 
    {
        Iterator<URLStruct> it = m_URLStructs.iterator();

        while (it.hasNext()) 
        {
            URLStruct s = it.next();
        
            if (s.isHit(pt)) 
            {
                return s;
            }
        }

        return null;
    }
  
    public void clear() 
    {
        m_URLStructs.clear();
    }

    public static class URLStruct 
    {
        public URLStruct(String url, String description) 
        {
            m_URL = url;
            m_Description = description;
        }

        @Override
        public String toString() 
        {
            StringBuffer sb = new StringBuffer();
            // Each shape is appended using its own toString, with no separator between shapes.
            sb.append("URLStruct[" + m_URL + "]");

            for (int i = 0; i < m_Shapes.size(); i++) 
            {
                sb.append(m_Shapes.get(i));
            }

            return sb.toString();
        }

        public String getURL() 
        {
            return m_URL;
        }

        public String getDescription() 
        {
            return m_Description;
        }

        public void addShape(Shape s) 
        {
            // The bounding rectangle grows to the union of the bounds of every added shape, e.g.
            // (0,0,10,10) and (20,0,10,10) give (0,0,30,10).
            if (m_BoundingRect == null) 
            {
                m_BoundingRect = s.getBounds();
            } else 
            {
                m_BoundingRect = m_BoundingRect.union(s.getBounds());
            }

            m_Shapes.add(s);
        }

        public boolean isHit(Point pt) 
        {
            // The bounds test is a quick reject. A struct with no shapes never hits, and a point
            // such as (15,5), inside the union above but in neither shape, returns false.
            if ((m_BoundingRect != null) && m_BoundingRect.contains(pt)) 
            {
                Iterator<Shape> it = m_Shapes.iterator();

                while (it.hasNext()) 
                {
                    Shape s = it.next();
                
                    if (s.contains(pt)) 
                    {
                        return true;
                    }
                }
            }

            return false;
        }

        private final List<Shape> m_Shapes = new ArrayList<Shape>();
        private final  String m_URL;
        private final  String m_Description;
        private Rectangle m_BoundingRect;
    }

    protected final List<URLStruct> m_URLStructs = new ArrayList<URLStruct>();
}
