/*
 * Supplies the fallback style, whose value for a property is that property's registered default. A
 * single shared instance comes from current(). getValue asks the static master list for the
 * default and logs a warning when the answer is null and the name is not registered, so a null
 * default for a registered name stays silent. The master list starts as a placeholder whose first
 * call replaces the static field with the list obtained from Elixir and then forwards to it, so
 * later calls reach that list directly.
 */
package com.alvator.property;

import com.alvator.arch.Elixir;

import java.util.Collection;

import org.apache.log4j.Logger;

public final class DefaultStyle implements IStyle {
    private static final long serialVersionUID = 1L;
        
    public static DefaultStyle current() {
        return m_DefaultStyle;
    }
    
    public String getName() {
        return "Default";
    }
    
    @SuppressWarnings("nls")
    public Object getValue(Name name) {
        Object ret = m_MasterPropertyList.getDefaultValue(name);
        
        // A null result alone is ambiguous. contains() separates a registered property with a null
        // default, which returns quietly, from an unknown name, which is also logged.
        if (ret == null && !m_MasterPropertyList.contains(name)) {
            m_Log.warn("No property " + name.getName() + " in MasterPropertyList");
        }
        
        return ret;
    }
    
    private DefaultStyle() {
    }
    
    static DefaultStyle m_DefaultStyle = new DefaultStyle();
    
    // Placeholder that swaps in the registered master list on first use and delegates to it.
    private static class NullMasterPropertyList implements IMasterPropertyList {
        public Collection<PropertyData> getPropertyData() {
            ensureLoaded();
            return m_MasterPropertyList.getPropertyData();
        }
        
        public PropertyType getPropertyType(Name name) {
            ensureLoaded();
            return m_MasterPropertyList.getPropertyType(name);
        }
        
        public Object getDefaultValue(Name name) {
            ensureLoaded();
            return m_MasterPropertyList.getDefaultValue(name);
        }
        
        public boolean contains(Name name) {
            ensureLoaded();
            return m_MasterPropertyList.contains(name);
        }
        
        public boolean isInherited(Name name) {
            ensureLoaded();
            return m_MasterPropertyList.isInherited(name);
        }
        
        public Object getValue(Name name, String value) {
            ensureLoaded();
            return m_MasterPropertyList.getValue(name, value);
        }
        
        public void register(Name name, PropertyType type, Object defaultValue, boolean styleable, boolean inheritable) {
            ensureLoaded();
            m_MasterPropertyList.register(name, type, defaultValue, styleable, inheritable);
        }
        
        /**
         * Overwrites the static field in DefaultStyle, and every caller reaches the list through
         * that field, so the placeholder is only consulted until this first assignment.
         */
        private void ensureLoaded() {
            m_MasterPropertyList = Elixir.get(IMasterPropertyList.class);
        }
    }
    
    static IMasterPropertyList m_MasterPropertyList = new NullMasterPropertyList();
    
    private static Logger m_Log = Logger.getLogger(DefaultStyle.class);
}
