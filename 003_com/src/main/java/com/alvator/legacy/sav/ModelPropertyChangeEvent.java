package com.alvator.legacy.sav;

import java.util.EventObject;

/**
 * Event related to a property change
 */
final class ModelPropertyChangeEvent extends EventObject
{
    /**
     * Create a ModelPropertyChangeEvent object with the specified
     * data.
     * @param owner the object on which this event occurred
     * @param name property name
     * @param value property value setting this event
     */
    public ModelPropertyChangeEvent(Object owner, String name, String value)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super( owner );
        m_PropertyName = name;
        m_Value = value;
    }

    /**
     * Return the tag of modified property.
     * @return the tag of modified property.
     */
    public String getModelPropertyName() { return m_PropertyName; }

    /**
     * Return the value set for the modified property.
     * @return property value setting this event
     */
    public String getModelPropertyValue() { return m_Value; }

    /**
     * Return a String description of this object.
     * @return a String description of this object.
     */
    public String toString()
    {
        // Starts with ", " and leaves out the source. For example, name "Width" and value "10"
        // give ", Width, 10".
        String out = ", " + m_PropertyName + ", " + m_Value;
        return out;
    }

    /**
     * The constructor always overwrites these defaults, so the getters return exactly what was
     * passed, including null.
     */
    private String m_PropertyName = "";
    private String m_Value = "";
}
