/*
 * Holds an ordered, editable list of SchemaItem columns plus date, time and timestamp format
 * strings, and getSchema turns them into a DataSchema. List order is the resulting column order.
 * Items are matched by name, because SchemaItem equality compares names only, so add replaces a
 * same-named column in place. rename, discard and order reshape the list. union and intersect
 * merge another schema, widening types with generalize and resetting attributes to empty.
 */
package com.alvator.data2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SchemaBuilder {

    public SchemaBuilder(boolean caseSensitive) {
        m_IsCaseSensitive = caseSensitive;
        
        // Default formats used when the builder starts empty.
        m_DateFormat = "yyyy-MM-dd";
        m_TimeFormat = "HH:mm:ss";
        m_TimestampFormat = "yyyy-MM-dd HH:mm:ss";
    }

    public SchemaBuilder(DataSchema schema) {
        m_IsCaseSensitive = schema.isCaseSensitive();
        
        m_DateFormat = schema.getDateFormat();
        m_TimeFormat = schema.getTimeFormat();
        m_TimestampFormat = schema.getTimestampFormat();

        int count = schema.getColumnCount();
        for(int i=0;i<count;i++) {
            // Copies the schema's columns in order, keeping each column's attributes object.
            add(new SchemaItem(schema.getColumnName(i), schema.getColumnType(i), schema.getAttributes(i)));
        }
    }

    public void setDateFormat(String f) {
        m_DateFormat = f;
    }

    public void setTimeFormat(String f) {
        m_TimeFormat = f;
    }

    public void setTimestampFormat(String f) {
        m_TimestampFormat = f;
    }
    
    public void add(String name, DataType type, DataAttributes attrs) {
        add(new SchemaItem(name, type, attrs));
    }
    
    public void add(SchemaItem item) {
        // indexOf uses name-only equality: adding "price" twice keeps the first position but the
        // second item's type and attributes.
        int idx = m_Items.indexOf(item);
        if(idx >= 0) { // already exists, replace
            m_Items.set(idx, item);
        } else {
            m_Items.add(item);
        }
    }

    public void setDataType(int idx, DataType dt) {
        // Throws IndexOutOfBoundsException for an invalid idx; the name and attributes are kept.
        SchemaItem si = m_Items.get(idx);
        m_Items.set(idx, new SchemaItem(si.name, dt, si.attrs));
    }

    public boolean contains(String name) {
        Iterator<SchemaItem> it = m_Items.iterator();
        while(it.hasNext()) {
            SchemaItem item = it.next();
            // Matching is exact and case-sensitive, whatever m_IsCaseSensitive says; rename,
            // discard and getItem match the same way.
            if(name.equals(item.name)) {
                return true;
            }
        }
        return false;
    }

    public void rename(String oldName, String newName) {
        // Every item with the old name is renamed, not just the first.
        for(int i=0;i<m_Items.size();i++) {
            final SchemaItem item = m_Items.get(i);
            if(oldName.equals(item.name)) {
                m_Items.set(i, new SchemaItem(newName, item.type, item.attrs));
            }
        }
    }

    public void discard(Set<String> set) {
        Iterator<SchemaItem> it = m_Items.iterator();
        while(it.hasNext()) {
            final SchemaItem item = it.next();
            if(set.contains(item.name)) {
                it.remove();
            }
        }
    }

    public void discard(String name) {
        Iterator<SchemaItem> it = m_Items.iterator();
        while(it.hasNext()) {
            final SchemaItem item = it.next();
            if(name.equals(item.name)) {
                it.remove();
                // Only the first match is removed, unlike the set version, which removes every
                // match.
                break;
            }
        }
    }

    /**
     * Listed names come first in list order, then the remaining items in their current order. For
     * example, items [a,b,c] with list [c,x,a,c] give [c,a,b]: the unknown x is ignored, and the
     * repeated c is skipped because unused.remove returns false. An empty list leaves the items
     * unchanged.
     */
    public void order(List<String> orderList) {
        if(!orderList.isEmpty()) {
            List<String> names = new ArrayList<String>();
            // names runs parallel to m_Items, so an index found in names picks the matching item.
            for(SchemaItem sc: m_Items) {
                names.add(sc.name);
            }
            List<SchemaItem> unused = new ArrayList<SchemaItem>(m_Items);
            List<SchemaItem> out = new ArrayList<SchemaItem>();
            Iterator<String> it = orderList.iterator();
            while(it.hasNext()) {
                String s = it.next();
                int idx = names.indexOf(s);
                if(idx >= 0) {
                    SchemaItem sc = m_Items.get(idx);
                    if(unused.remove(sc)) {
                        out.add(sc);
                    }
                }
            }
            out.addAll(unused);
            m_Items.clear();
            m_Items.addAll(out);
        }
    }

    
    /**
     * Columns new to the builder are appended with their own type; existing ones keep their
     * position but take the widened type, and their attributes are reset to empty.
     */
    public void union(DataSchema schema) {
        int count = schema.getColumnCount();
        for(int i=0;i<count;i++) {
            String name = schema.getColumnName(i);
            DataType type = schema.getColumnType(i);
            SchemaItem item = getItem(name);
            if(item == null) {
                add(name, type, new DataAttributes());
            } else {
                SchemaItem replacement = new SchemaItem(item.name, generalize(item.type, type), new DataAttributes());
                replace(item, replacement);
            }
        }
    }    

    /**
     * Keeps only columns present in both, in the other schema's column order. For example, builder
     * [a:LONG, b] with schema [c, a:DOUBLE] gives [a:DOUBLE], with attributes reset.
     */
    public void intersect(DataSchema schema) {
        int count = schema.getColumnCount();
        List<SchemaItem> found = new ArrayList<SchemaItem>();
        for(int i=0;i<count;i++) {
            String name = schema.getColumnName(i);
            DataType type = schema.getColumnType(i);
            SchemaItem item = getItem(name);
            if(item != null) {
                found.add(new SchemaItem(item.name, generalize(item.type, type), new DataAttributes()));
            }
        }
        m_Items.clear();
        m_Items.addAll(found);
    }    
    
    /**
     * union passes an item obtained from getItem, so it is found; any other caller must pass an
     * item whose name is in the list.
     */
    private void replace(SchemaItem item, SchemaItem replacement) {
        int idx = m_Items.indexOf(item);
        if(idx >= 0) {
            m_Items.set(idx, replacement);
        } else {
            throw new IllegalArgumentException("item not found in schema");
        }
    }    

    public int size() {
        return m_Items.size();
    }

    public DataSchema getSchema() {
        // Each call builds a new DataSchema from the current items and formats.
        DataSchema ret = new DataSchema(m_IsCaseSensitive, m_Items);
        ret.setDateFormat(m_DateFormat);
        ret.setTimeFormat(m_TimeFormat);
        ret.setTimestampFormat(m_TimestampFormat);
        return ret;
    }

    public SchemaItem getItem(String name) {
        Iterator<SchemaItem> it = m_Items.iterator();
        while(it.hasNext()) {
            SchemaItem item = it.next();
            if(name.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    public SchemaItem getItem(int idx) {
        return m_Items.get(idx);
    }

    /**
     * Returns a type that can hold both: equal types stay as they are, then STRING wins over
     * DOUBLE, which wins over LONG, which wins over TIMESTAMP. For example, LONG with DOUBLE gives
     * DOUBLE, TIMESTAMP with LONG gives LONG, and any other mismatched pair falls back to STRING.
     */
    protected DataType generalize(DataType dt1, DataType dt2) {
        if(dt1 == dt2) {
            return dt1;
        }
        if((DataType.STRING == dt1) || (DataType.STRING == dt2)) {
            return DataType.STRING;
        }
        if((DataType.DOUBLE == dt1) || (DataType.DOUBLE == dt2)) {
            return DataType.DOUBLE;
        }
        if((DataType.LONG == dt1) || (DataType.LONG == dt2)) {
            return DataType.LONG;
        }
        if((DataType.TIMESTAMP == dt1) || (DataType.TIMESTAMP == dt2)) {
            return DataType.TIMESTAMP;
        }
        return DataType.STRING;
    }

    protected final boolean m_IsCaseSensitive;
    protected final List<SchemaItem> m_Items = new ArrayList<SchemaItem>();
    
    protected String m_DateFormat;
    protected String m_TimeFormat;
    protected String m_TimestampFormat;
}
