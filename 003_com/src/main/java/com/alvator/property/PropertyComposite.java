/*
 * Presents one property shared by several holders as a single node, such as when editing several
 * objects at once. Name and type come from the template property. Reads, writes and the editable
 * flag are resolved by looking that name up in each holder.
 */
package com.alvator.property;

import java.util.Iterator;
import java.util.List;

public class PropertyComposite extends PropertyNode {
    public PropertyComposite(Property property, List<? extends PropertyHolder> holders) {
        m_Property = property;
        m_Holders = holders;
    }

    public Name getName() {
        return m_Property.getName();
    }

    public String getLabel() {
        return getName().getLabel();
    }
    
    public String getShortLabel() {
        String label = getName().getLabel();
        
        int idx = label.indexOf(".");
        if (idx >= 0) {
            return label.substring(idx + 1);
        }
    
        return label;
    }
    
    /**
     * Writes the same object into the matching property of each holder, in list order.
     */
    public void setValue(Object obj) {
        Name name = m_Property.getName();
        Iterator<? extends PropertyHolder> it = m_Holders.iterator();
        while (it.hasNext()) {
            PropertyHolder ph = it.next();
            ph.getProperty(name).setValue(obj);
        }
    }
    
    /**
     * Returns the common value only when all holders agree. For example, values 3, 3, 3 give 3,
     * while 3, 4, 3 give null at the second holder. An empty list also gives null, so null can
     * mean empty, mixed or a shared null.
     */
    public Object getValue() {
        Name name = m_Property.getName();
        Iterator<? extends PropertyHolder> it = m_Holders.iterator();
        if (it.hasNext()) {
            Object value = it.next().getProperty(name).getValue();
            while (it.hasNext()) {
                PropertyHolder ph = it.next();
                if (!equals(ph.getProperty(name).getValue(), value)) {
                    return null;
                }
            }
            return value;
        } else {
            return null;
        }
    }
    
    public PropertyType getType() {
        return m_Property.getType();
    }
    
    /**
     * Editable only if every holder's property is editable; an empty list yields true.
     */
    public boolean isEditable() {
        Name name = m_Property.getName();
        for (PropertyHolder holder : m_Holders) {
            Property p = holder.getProperty(name);
            if (!p.isEditable()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Null-aware comparison: two nulls are equal, and a null never equals a non-null value.
     */
    private boolean equals(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else {
            return o1.equals(o2);
        }
    }
    
    private final Property m_Property;
    private final List<? extends PropertyHolder> m_Holders;
}
