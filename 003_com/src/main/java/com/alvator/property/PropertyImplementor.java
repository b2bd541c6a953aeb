/*
 * Holder that exposes its properties by integer index, the slot addressing Property uses for every
 * access.
 */
package com.alvator.property;

public interface PropertyImplementor extends PropertyHolder {
    Name getPropertyName(int index);
    PropertyType getPropertyType(int index);
    Object getPropertyValue(int index);
    void setPropertyValue(int index, Object obj);
    boolean isLocalPropertyValue(int index);
    boolean isPropertyEditable(int index);
}
