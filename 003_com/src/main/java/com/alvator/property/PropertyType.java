/*
 * Describes a property's value type by a numeric id and a display name, and converts values
 * between their typed form and the strings shown to users. Shared instances cover the built-in
 * types, and the protected constructor lets subclasses add more. TYPE_CHOICE is handled by the
 * conversions, though no constant instance for it is declared here. Each conversion switches on
 * the id, and an id outside the cases is logged and answered with a fallback.
 */
package com.alvator.property;

import org.apache.log4j.Logger;

public class PropertyType {
    public static final int TYPE_NONE = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_INTEGER = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_COLOUR = 5;
    public static final int TYPE_TWIP = 6;
    public static final int TYPE_POINT = 7;
    /**
     * Set apart from the other ids, and the only id here without a shared instance; only a
     * subclass instance can carry it.
     */
    public static final int TYPE_CHOICE = 100;

    public final static PropertyType NONE = new PropertyType(TYPE_NONE, "None"); //$NON-NLS-1$
    public final static PropertyType STRING = new PropertyType(TYPE_STRING, "String"); //$NON-NLS-1$
    public final static PropertyType INTEGER = new PropertyType(TYPE_INTEGER,
            "Integer"); //$NON-NLS-1$
    public final static PropertyType BOOLEAN = new PropertyType(TYPE_BOOLEAN,
            "Boolean"); //$NON-NLS-1$
    public final static PropertyType COLOUR = new PropertyType(TYPE_COLOUR,
            "Color"); //$NON-NLS-1$
    public final static PropertyType TWIP = new PropertyType(TYPE_TWIP, "Twip"); //$NON-NLS-1$
    public final static PropertyType POINT = new PropertyType(TYPE_POINT,
            "Point"); //$NON-NLS-1$

    protected PropertyType(int type, String name) {
        m_Type = type;
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public int getTypeId() {
        return m_Type;
    }

    @SuppressWarnings("nls")
    public String toString(Object value) {
        if (value == null)
            return "";
        switch (m_Type) {
        case TYPE_NONE:
        	break;
        case TYPE_BOOLEAN:
            return Boolean.TRUE.equals(value) ? "Yes" : "No";
        case TYPE_STRING:
            return (String) value;
        case TYPE_INTEGER:
            return ((Integer) value).toString();
        case TYPE_TWIP:
            return ((Integer) value).toString();
        case TYPE_POINT:
            return ((Integer) value).toString();
        case TYPE_COLOUR:
            return (String) value;
        case TYPE_CHOICE:
            return value.toString();
        }

        m_Log.warn("toString() Unknown property type: " + m_Type);
        return "";
    }

    @SuppressWarnings("nls")
    public Object toType(String s) {
        switch (m_Type) {
        case TYPE_NONE:
        	break;
        case TYPE_BOOLEAN:
            return "Yes".equals(s) ? Boolean.TRUE : Boolean.FALSE;
        case TYPE_STRING:
            return s;
        case TYPE_INTEGER:
        case TYPE_TWIP:
        case TYPE_POINT:	
            try {
                return new Integer(s);
            } catch (NumberFormatException ex) {
                m_Log
                        .error("NumberFormatException: " + s + " is not an integer");
                return 0;
            }
        case TYPE_COLOUR:
            return s;
        case TYPE_CHOICE:
            return s;
        }

        m_Log.warn("toType() Unknown property type: " + m_Type);
        return "";
    }
    
    /**
     * Integer, twip and point map to Integer. String, colour and choice map to String, which is
     * also the answer for NONE or unknown ids.
     */
    public Class<?> getTypeClass() {
        switch (m_Type) {
        case TYPE_NONE:
            break;
        case TYPE_BOOLEAN:
            return Boolean.class;
        case TYPE_STRING:
            return String.class;
        case TYPE_INTEGER:
        case TYPE_TWIP:
            return Integer.class;
        case TYPE_POINT:	
            return Integer.class;
        case TYPE_COLOUR:
            return String.class;
        case TYPE_CHOICE:
            return String.class;
        }

        m_Log.warn("toType() Unknown property type: " + m_Type);
        return String.class;
    }

    @Override
    @SuppressWarnings("nls")
    public String toString() {
        return "PropertyType[" + m_Type + "," + m_Name + "]";
    }
    
    /**
     * Equality and hashCode use only the display name, so two instances with the same name but
     * different ids count as equal.
     */
    public boolean equals(Object o) {
        if (o instanceof PropertyType)
            return ((PropertyType)o).m_Name.equals(m_Name);
        return false;
    }

	@Override
	public int hashCode() {
		return m_Name.hashCode();
	}

	private final int m_Type;
    private final String m_Name;

    private static final Logger m_Log = Logger.getLogger(PropertyType.class);
}
