/*
 * Registry of property definitions holding each name's type, default value and inheritance flag,
 * plus conversion of a string into a typed value for a named property.
 */
package com.alvator.property;

import java.util.Collection;

public interface IMasterPropertyList {
    public Collection<PropertyData> getPropertyData(); 
    public PropertyType getPropertyType(Name name);
    public Object getDefaultValue(Name name);
    public boolean contains(Name name);
    public boolean isInherited(Name name);
    public Object getValue(Name name, String value);
    public void register(Name name, PropertyType type, Object defaultValue, boolean styleable, boolean inheritable);
}
