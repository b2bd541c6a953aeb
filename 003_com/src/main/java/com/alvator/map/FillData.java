/*
 * Collects key/value items for a map fill and derives key and value sets, colour maps and a
 * numeric value range from them. add appends items in call order. calcRange must run after the
 * items are added, because getValueRange returns only the range that calcRange last stored. The
 * colour maps read each Item's color field, which add leaves null, so colours are assigned through
 * the Item objects themselves.
 */
package com.alvator.map;

import com.alvator.data2.DataType;
import com.alvator.map.util.Range;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FillData
    {
    public FillData (DataType valueType)
        {
        m_ValueType = valueType;
        }
    public void add (Object key, Object value)
        {
        m_Items.add (new Item (key, value));
        }
    public void calcRange (boolean startAtZero)
        {
        // With no items, or with a non-numeric value type, the stored range is left as it was,
        // which is null if it has never been computed.
        if (m_Items.isEmpty () == false)
            {
            double min = Double.MAX_VALUE;
            // Negative MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double,
            // not the most negative one.
            double max = -Double.MAX_VALUE;
            if (m_ValueType.isNumeric ())
                {
                for (Item i : m_Items)
                    {
                    // Each value is cast to Number, so a value that is not a Number throws
                    // ClassCastException under a numeric type.
                    double no = ((Number)i.value).doubleValue ();
                    min = Math.min (min, no);
                    max = Math.max (max, no);
                    }
                m_ValueRange = new Range (min, max, startAtZero);
                }
            }
        }
    public Set<Object> getKeySet ()
        {
        Set<Object> ret = new HashSet<Object> ();
        for (Item i : m_Items)
            ret.add (i.key);
        return ret;
        }
    public Set<Object> getValueSet ()
        {
        Set<Object> ret = new HashSet<Object> ();
        for (Item i : m_Items)
            ret.add (i.value);
        return ret;
        }
    public Map<Object, Color> getKeyColorMap ()
        {
        // A LinkedHashMap keeps keys in first-added order; for a duplicate key, the later item's
        // colour replaces the earlier one but keeps its position.
        Map<Object, Color> ret = new LinkedHashMap<Object, Color> ();
        for (Item i : m_Items)
            ret.put (i.key, i.color);
        return ret;
        }
    public Map<Object, Color> getValueColorMap ()
        {
        Map<Object, Color> ret = new LinkedHashMap<Object, Color> ();
        // Values become the map keys here, so items that share a value collapse into one entry
        // holding the last such item's colour.
        for (Item i : m_Items)
            ret.put (i.value, i.color);
        return ret;
        }
    public DataType getValueType ()
        {
        return m_ValueType;
        }
    public Range getValueRange ()
        {
        return m_ValueRange;
        }
    public List<Item> getItems ()
        {
        // The list itself is read-only, but the Items in it can still be changed, which is how
        // their colours get set.
        return Collections.unmodifiableList (m_Items);
        }
//  Member Variables
    private final DataType m_ValueType;
    private final List<Item> m_Items = new ArrayList<Item> ();
    private Range m_ValueRange;
//  Inner Classes
    public static class Item
        {
        public Item ()
            {
            }
        public Item (Object key, Object value)
            {
            this.key = key;
            this.value = value;
            }
        public Object key;
        public Object value;
        public Color color;
        }
    }
