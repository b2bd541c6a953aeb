/*
 * Exposes one data record to Rhino scripts, so that each column can be read and written as a named
 * variable. The constructor maps every usable schema column name to its index. get and put then
 * read and write the array passed to setData, and any other name falls back to ordinary scriptable
 * properties. Registered listeners receive a PropertyChangeEvent on setData and on each put that
 * changes a value. A script-callable substitute function passes its text to the PushContext from
 * setContext, or returns the text unchanged when no context is set.
 */
package com.alvator.data2;

import com.alvator.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class RecordScope extends ScriptableObject {

    private static final String[] NAMES = {"substitute"};

    public RecordScope(DataSchema schema) {
        m_Schema = schema;
        // Makes the static substitute method callable from scripts; attribute flag 2 is
        // ScriptableObject.DONTENUM, so the function is not enumerated as a property.
        defineFunctionProperties(NAMES, RecordScope.class, 2);
        int count = schema.getColumnCount();
        for(int i = 0; i < count; i++) {
            String name = schema.getColumnName(i);
            if(StringUtil.notEmpty(name)) {
                final char ch = name.charAt(0);
                // A name such as "1st" is stored as "_1st" so a script can refer to it; if the
                // prefixed form collides with another column, the later column's index overwrites
                // the earlier one in the map.
                if(!Character.isJavaIdentifierStart(ch)) {
                    name = "_" + name;
                }
                // Names that StringUtil.notEmpty rejects get no entry, so scripts cannot reach
                // those columns by name.
                m_Names.put(name, new Integer(i));
            }
        }
    }

    public void setContext(PushContext cxt) {
        m_Context = cxt;
    }

    /**
     * Uses the Rhino calling convention for functions defined by defineFunctionProperties, and
     * assumes thisObj is a RecordScope. Extra arguments are ignored, no argument yields null, and
     * a null argument becomes the text "null" through String.valueOf.
     */
    public static Object substitute(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        if(args.length > 0) {
            return ((RecordScope)thisObj).doSubstitute(String.valueOf(args[0]));
        }
        return null;
    }

    public String doSubstitute(String s) {
        if(m_Context != null) {
            return m_Context.substitute(s);
        }
        return s;
    }

    /**
     * The array is kept by reference, not copied, so column writes made through put land in the
     * caller's array; the event carries "data" with null old and new values.
     */
    public void setData(Object[] data) {
        m_Data = data;
        if(m_Listeners != null) {
            PropertyChangeEvent ev = new PropertyChangeEvent(this, "data", null, null);
            fire(ev);
        }
    }
    
    /**
     * No bounds check; this throws if setData has not been called or idx is outside the array.
     */
    public Object getData(int idx) {
        return m_Data[idx];
    }

    /**
     * Keys are the raw schema column names, not the "_"-prefixed script names; the column count
     * comes from the data array length, and values are formatted by the schema according to each
     * column's type.
     */
    public Map<String,String> getSubstitutionMap() {
        Map<String,String> data = new HashMap<String,String>();
        for(int i=0;i<m_Data.length;i++) {
            String name = m_Schema.getColumnName(i);
            DataType type = m_Schema.getColumnType(i);
            data.put(name, m_Schema.format(type, m_Data[i]));
        }
        return data;
    }

    @Override
    public String getClassName() {
        return "RecordScope";
    }

    @Override
    public boolean has(String name, Scriptable start) {
        // Column names are reported as present even before setData, while get still falls back to
        // the superclass until data exists.
        if(m_Names.containsKey(name)) {
            return true;
        }
        return super.has(name, start);
    }

    @Override
    public Object get(String name, Scriptable start) {
        if(m_Data != null) {
            Integer i = m_Names.get(name);
            if(i == null) {
                return super.get(name, start);
            } else {
                Object ret = m_Data[i.intValue()];
                // A Character is returned as a one-character String so scripts see a string value.
                if(ret instanceof Character) {
                    ret = String.valueOf(((Character)ret).charValue());
                } else if(ret instanceof BigDecimal) {
                    // A BigDecimal is wrapped through the current thread's Rhino context, so this
                    // needs an entered Context; all other values are returned as stored.
                    Context cxt = Context.getCurrentContext();
                    ret = cxt.getWrapFactory().wrap(cxt, this, ret, null);
                }
                return ret;
            }
        } else {
            return super.get(name, start);
        }
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        Object val = value;
        // Until setData is called, every name, column names included, is stored as an ordinary
        // property.
        if(m_Data != null) {
            Integer i = m_Names.get(name);
            if(i == null) {
                if(m_Listeners != null) {
                    // Listeners are notified only when the value actually changes; the new value
                    // is stored before firing, so listeners observe it.
                    Object oldValue = super.get(name, start);
                    if (!equals(oldValue, val)) {
                        PropertyChangeEvent ev = new PropertyChangeEvent(this, name, oldValue, val);
                        super.put(name, start, val);
                        fire(ev);
                    }
                } else {
                    super.put(name, start, val);
                }
            } else {
                int idx = i.intValue();
                // Script-wrapped Java objects are unwrapped so the column holds the Java object
                // itself, not the Rhino wrapper.
                if(val instanceof NativeJavaObject) {
                    val = ((NativeJavaObject)val).unwrap();
                }
                if(m_Listeners != null) {
                    Object oldValue = m_Data[idx];
                    if (!equals(oldValue, val)) {
                        PropertyChangeEvent ev = new PropertyChangeEvent(this, name, oldValue, val);
                        m_Data[idx] = val; // m_Data is shared
                        fire(ev);
                    }
                } else {
                    m_Data[idx] = val; // m_Data is shared
                }
            }
        } else {
            super.put(name, start, val);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if(m_Listeners == null) {
            m_Listeners = new ArrayList<PropertyChangeListener>();
        }
        m_Listeners.add(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        if(m_Listeners != null) {
            m_Listeners.remove(pcl);
        }
    }

    /**
     * Listeners must not add or remove listeners while being notified, because the ArrayList
     * iterator would throw ConcurrentModificationException.
     */
    private void fire(PropertyChangeEvent ev) {
        Iterator<PropertyChangeListener> it = m_Listeners.iterator();
        while(it.hasNext()) {
            it.next().propertyChange(ev);
        }
    }

    /**
     * Null-safe equality: null matches only null, otherwise o1.equals decides.
     */
    private boolean equals(Object o1, Object o2) {
        if(o1 == null) {
            return o2 == null;
        } else {
            return o1.equals(o2);
        }
    }

    private final DataSchema m_Schema;
    /**
     * Maps each script-visible column name to its column index.
     */
    private final Map<String,Integer> m_Names = new HashMap<String,Integer>();
    /**
     * Null until setData; while null, get and put treat column names as ordinary properties.
     */
    private Object[] m_Data;
    /**
     * Created lazily by the first addPropertyChangeListener; null means no events are built.
     */
    private List<PropertyChangeListener> m_Listeners;
    private PushContext m_Context;
}
