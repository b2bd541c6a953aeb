/*
 * Plain record of one property's definition, with public mutable fields.
 */
package com.alvator.property;

public class PropertyData {
    /**
     * This four-argument form leaves inherited at its default of false.
     */
    public PropertyData(Name name, PropertyType type, Object defaultValue, boolean styleable) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.styleable = styleable;
    }
    
    public PropertyData(Name name, PropertyType type, Object defaultValue, boolean styleable, boolean inherited) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.styleable = styleable;
        this.inherited = inherited;
    }
    
    public Name name;
    public PropertyType type;
    public Object defaultValue;
    public boolean styleable;
    public boolean inherited;
}
