/*
 * A scope that maps input-schema column names to positions in the current record's value array, so
 * scripts can read and assign columns as plain variables. The constructor builds the name-to-index
 * map once. setData switches the record binding on or off. While data is set, get and put on a
 * mapped name use the array cell, and all other names fall back to BasicScope. has reports mapped
 * names even when no data is set.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.DataSchema;
import com.alvator.js.BasicScope;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

public class JSScope extends BasicScope
{
    private DataSchema m_Schema;

    private final Map<String, Integer> m_Names =
               new HashMap<String, Integer>();

    private Object[] m_Data;

    public JSScope(JavaScriptProcessor proc)
    {
        m_Schema = proc.getInputSchema();
        int count = m_Schema.getColumnCount();
        for (int i = 0; i < count; i++) {
            String name = m_Schema.getColumnName(i);
            // Columns with null or empty names are left out of the map.
            if (StringUtil.notEmpty(name)) {
                char ch = name.charAt(0);
                if (!Character.isJavaIdentifierStart(ch)) {
                    // A name that cannot start a Java identifier gets an underscore prefix, so
                    // column "1st" becomes the variable _1st. If two columns end up with the same
                    // key, the later index replaces the earlier one.
                    name = "_" + name;
                }
                m_Names.put(name, new Integer(i));
            }
        }
    }

    public void setData(Object[] data)
    {
        m_Data = data;
    }

    public String getClassName()
    {
        return "JSScope";
    }

    public boolean has(String name, Scriptable start)
    {
        if (m_Names.containsKey(name)) {
            return true;
        }
        else {
            return super.has(name, start);
        }
    }

    public Object get(String name, Scriptable start)
    {
        if (m_Data != null) {
            Integer i = m_Names.get(name);
            if (i == null) {
                return super.get(name, start);
            }
            else {
                Object ret = m_Data[i];
                // A Character becomes a one-character String, so scripts see a JavaScript string.
                if (ret instanceof Character) {
                    ret = String.valueOf(((Character) ret).charValue());
                }
                return ret;
            }
        }
        else {
            return super.get(name, start);
        }
    }

    public void put(String name, Scriptable start, Object value)
    {
        Object val = value;
        if (m_Data != null) {
            Integer i = m_Names.get(name);
            if (i == null) {
                super.put(name, start, val);
            }
            else {
                int idx = i;
                // A wrapped Java object is unwrapped so the record array holds the Java value, not
                // the script wrapper. Other values are stored as given.
                if (val instanceof NativeJavaObject) {
                    val = ((NativeJavaObject) val).unwrap();
                }
                m_Data[idx] = val;
            }
        }
        else {
            super.put(name, start, val);
        }
    }
}
