/*
 * Sorts attribute names into predefined, default and custom groups, and converts values between
 * Java objects, integer type codes and strings. The static initializer fills the name sets once,
 * when the class loads. getType picks a code for an object. convertStringValue writes a value as
 * text under that code, and convertTypedValue parses the text back. Dates and timestamps are
 * written as epoch millisecond counts so the round trip keeps them. The sets are shared mutable
 * statics: the getters return the live sets and m_IsHidden is public, so any change a caller makes
 * affects every later lookup.
 */
package com.alvator.content;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Attribute class
 */
public class AttributeDef
{
    /**
     * Attribute name keys. Set lookups match strings exactly, so the capitalised "File-Length"
     * differs from "file-length".
     */
    public interface Name
    {
        String ID            = "id";
        String NAME          = "name";
        String CREATED_DATE  = "created-date";
        String MODIFIED_DATE = "modified-date";
        String SIZE          = "size";
        String FILE_LENGTH   = "File-Length";
        String HIDDEN        = "hidden";
        String DESCRIPTION   = "description";
        String TAGS          = "tags";
        String MIMETYPE      = "mime-type";

        String REVISION_NUMBER = "revision-number";
        String REVISION_ID     = "revision-id";
    }


    /**
     * Codes returned by getType and accepted by both convert methods. UNKNOWN (0) is returned for
     * any unmatched object, including null.
     */
    public interface Type
    {
        
        int UNKNOWN   = 0;
        int STRING    = 1;
        int SHORT     = 2;
        int INTEGER   = 3;
        int LONG      = 4;
        int FLOAT     = 5;
        int DOUBLE    = 6;
        int BOOLEAN   = 7;
        int DATE      = 8;
        int TIMESTAMP = 9;
    }


    public static final String TYPE = "type";
    public static final String NAME = Name.NAME;

    public static boolean isPredefinedAttribute(String name)
    {
        return m_PredefinedTypes.contains(name);
    }

    public static boolean isDefaultAttribute(String name)
    {
        return m_DefaultTypes.contains(name);
    }

    /**
     * A name is custom when it is in neither set. For example, "tags" is a default name and so is
     * not custom, while "revision-number" is in neither set and counts as custom.
     */
    public static boolean isCustomAttribute(String name)
    {
        return !isDefaultAttribute(name) && !isPredefinedAttribute(name);
    }

    /**
     * Reads m_IsHidden, which the initializer fills with only the id and revision-id names.
     */
    public static boolean isHidden(String name)
    {
        return m_IsHidden.contains(name);
    }

    public static int getType(Object o)
    {
        int type = Type.UNKNOWN;

        // Timestamp must be tested before Date because java.sql.Timestamp extends java.util.Date;
        // in the reverse order a Timestamp would get DATE. Null fails every instanceof test and
        // stays UNKNOWN.
        if (o instanceof String)
            type = Type.STRING;
        else if (o instanceof Short)
            type = Type.SHORT;
        else if (o instanceof Integer)
            type = Type.INTEGER;
        else if (o instanceof Long)
            type = Type.LONG;
        else if (o instanceof Float)
            type = Type.FLOAT;
        else if (o instanceof Double)
            type = Type.DOUBLE;
        else if (o instanceof Boolean)
            type = Type.BOOLEAN;
        else if (o instanceof Timestamp)
            type = Type.TIMESTAMP;
        else if (o instanceof Date)
            type = Type.DATE;

        return type;
    }

    /**
     * Number parsing throws NumberFormatException on non-numeric text. Boolean.valueOf returns
     * false for anything other than "true" in any case. A code matched by no case returns the
     * input string unchanged.
     */
    public static Object convertTypedValue(String sValue, int type)
    {
        Object value = sValue;

        switch (type)
        {
            case Type.STRING:
                value = sValue;
                break;

            case Type.SHORT:
                value = Short.valueOf(sValue);
                break;

            case Type.INTEGER:
                value = Integer.valueOf(sValue);
                break;

            case Type.LONG:
                value = Long.valueOf(sValue);
                break;

            case Type.FLOAT:
                value = Float.valueOf(sValue);
                break;

            case Type.DOUBLE:
                value = Double.valueOf(sValue);
                break;

            case Type.BOOLEAN:
                value = Boolean.valueOf(sValue);
                break;

            // The text must be a millisecond count, for example "0" gives the epoch instant.
            // Formatted dates throw NumberFormatException.
            case Type.DATE:
                value = new Date(Long.parseLong(sValue));
                break;

            case Type.TIMESTAMP:
                value = new Timestamp(Long.parseLong(sValue));
                break;
        }

        return value;
    }

    /**
     * Inverse of convertTypedValue. DATE and TIMESTAMP are cast to java.util.Date and written as
     * getTime(), so any Timestamp precision below a millisecond is lost. The default branch calls
     * toString and throws NullPointerException for a null value.
     */
    public static String convertStringValue(Object value, int type)
    {
        String cValue = "none";

        switch (type)
        {
            case Type.DATE:
            case Type.TIMESTAMP:
                cValue = Long.toString(((java.util.Date)value).getTime());
                break;

            default:
                cValue = value.toString();
        }

        return cValue;
    }

    /**
     * Both getters return the live static sets, not copies.
     */
    public static Set<String> getPredefinedTypes()
    {
        return m_PredefinedTypes;
    }

    public static Set<String> getDefaultTypes()
    {
        return m_DefaultTypes;
    }

    private static Set<String> m_PredefinedTypes = new HashSet<>();
    private static Set<String> m_DefaultTypes    = new HashSet<>();
    
    private static Set<String> m_Hidden = new HashSet<>();
    // set for atributes to hidden when displayed
    public static Set<String> m_IsHidden = new HashSet<>();

    /**
     * The default set copies the predefined set, so the predefined adds must run first. The
     * revision names go only into m_IsHidden.
     */
    static
    {
        m_PredefinedTypes.add(Name.ID);
        m_PredefinedTypes.add(Name.CREATED_DATE);
        m_PredefinedTypes.add(Name.NAME);
        m_PredefinedTypes.add(Name.MODIFIED_DATE);
        m_PredefinedTypes.add(Name.SIZE);
        m_PredefinedTypes.add(Name.FILE_LENGTH);
        m_PredefinedTypes.add(Name.MIMETYPE);

        // default attributes are all predefined ones plus these
        m_DefaultTypes.addAll(m_PredefinedTypes);
        
        // These three names are default but not predefined.
        m_DefaultTypes.add(Name.HIDDEN);
        m_DefaultTypes.add(Name.TAGS);
        m_DefaultTypes.add(Name.DESCRIPTION);

        m_IsHidden.add(Name.ID);
        m_IsHidden.add(Name.REVISION_ID);
    }
}
