/*
 * Pairs a fixed size with a growing list of JFreeChart ChartEntity objects. getList returns the
 * live list, so changes a caller makes to it are seen by later callers.
 */
package com.alvator.map;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.entity.ChartEntity;

/**
 * List of JFreeChart entities.
 */
public class MapEntities
    {
    public MapEntities (Dimension sz)
        {
        m_Size = sz;
        }
    public Dimension getSize ()
        {
        return m_Size;
        }
    public void add (ChartEntity entity)
        {
        m_Entities.add (entity);
        }
    public List<ChartEntity> getList ()
        {
        return m_Entities;
        }
    private final Dimension m_Size;
    private final List<ChartEntity> m_Entities = new ArrayList<ChartEntity> ();
    }
