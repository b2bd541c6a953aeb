/*
 * Leaf node that views one slot of a PropertyImplementor: each getter and setter forwards the
 * stored index to the implementor, so the node keeps no value of its own.
 */
package com.alvator.property;

public class Property extends PropertyNode {
    public Property(PropertyImplementor imp, int index) {
        m_PropertyImplementor = imp;
        m_Index = index;
    }

    public Name getName() {
        return m_PropertyImplementor.getPropertyName(m_Index);
    }
    
    /**
     * Two properties are equal when their names' keys match, even if they come from different
     * implementors or indices.
     */
    public boolean equals(Object o) {
        if (o instanceof Property) {
            return getName().equals(((Property)o).getName());
        }
        return false;
    }
    
    public String getLabel() {
        return getName().getLabel();
    }
    
    /**
     * Drops everything up to and including the first dot, so the label "Font.Size" gives "Size",
     * while a label with no dot is returned whole.
     */
    public String getShortLabel() {
        String label = getName().getLabel();
        
        int idx = label.indexOf(".");
        if (idx >= 0) {
            return label.substring(idx + 1);
        }
    
        return label;
    }
    
    public void setValue(Object obj) {
        m_PropertyImplementor.setPropertyValue(m_Index, obj);
    }

    public Object getValue() {
        return m_PropertyImplementor.getPropertyValue(m_Index);
    }
    
    public PropertyType getType() {
        return m_PropertyImplementor.getPropertyType(m_Index);
    }
    
    public boolean isLocalPropertyValue() {
        return m_PropertyImplementor.isLocalPropertyValue(m_Index);
    }
    
    public boolean isEditable() {
        return m_PropertyImplementor.isPropertyEditable(m_Index);
    }
    
    public int getIndex() {
        return m_Index;
    }
    
    private final PropertyImplementor m_PropertyImplementor;
    private final int m_Index;
}
