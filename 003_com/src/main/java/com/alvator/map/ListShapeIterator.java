/*
 * Adapts a List of shapes to IShapeIterator by delegating to the list's own iterator, which is
 * created once in the constructor. close does no work here.
 */
package com.alvator.map;

import java.util.Iterator;
import java.util.List;

public class ListShapeIterator
    implements IShapeIterator
    {
    public ListShapeIterator (List<? extends IShape> shapes)
        {
        m_ShapeIterator = shapes.iterator ();
        }
    public boolean hasNext ()
        {
        return m_ShapeIterator.hasNext ();
        }
    public IShape next ()
        {
        return m_ShapeIterator.next ();
        }
    public void close ()
        {
        }
    private final Iterator<? extends IShape> m_ShapeIterator;
    }
