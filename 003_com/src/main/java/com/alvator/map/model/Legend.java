/*
 * Holds the settings for a map legend: five string attributes (location, type, sort, border colour
 * and background colour), a continuous-range flag, and a nested Font and Format. The constructor
 * creates both children, and the fields start at None, Discrete, Ascending, Black and White with
 * continuous-range off. loaded() and dispose() pass down to the children, and copyAttrs writes the
 * attributes onto a JDOM element. deepCopy clones the children, while shallowCopy copies only the
 * scalar attributes.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

public class Legend implements IBean {
    private static Logger m_Log = Logger.getLogger(Legend.class);

    protected static void logError(String message) {
      m_Log.error(message);
    }

    protected static void logError(String message, Throwable cause) {
      m_Log.error(message, cause);
    }

    protected static void logInfo(String message) {
      m_Log.info(message);
    }

    // true once loaded() has been called
    protected boolean m_IsLoaded;

    /**
     * Reports every method name as not hidden, whatever is passed.
     */
    static public boolean isHidden(String methodName) {
        return false;
    }

    /**
     * These are the values the type field is meant to hold, but setType does not check against
     * them, so any string, or null, can be stored.
     */
    public static final String TYPE_DISCRETE = "Discrete";
    public static final String TYPE_CONTINUOUS = "Continuous";

    public static final String SORT_ASCENDING = "Ascending";
    public static final String SORT_DESCENDING = "Descending";
    public static final String SORT_NONE = "None";

    public Legend() {
        m_Font = new Font();
        m_Format = new Format();
    }

    public String getTagName() {
        return "legend";
    }

    /**
     * Marks this legend loaded, then each child that is still present; after dispose both children
     * are null, so only the flag is set.
     */
    public void loaded() {
        m_IsLoaded = true;
        if (m_Font != null) {
            m_Font.loaded();
        }
        if (m_Format != null) {
            m_Format.loaded();
        }
    }

    /**
     * Disposes the font and format and drops the references, so getFont and getFormat return null
     * afterwards until they are set again.
     */
    public void dispose() {
        if (m_Font != null) {
            if (m_Font != null) {
                m_Font.dispose();
            }
            m_Font = null;
        }
        if (m_Format != null) {
            if (m_Format != null) {
                m_Format.dispose();
            }
            m_Format = null;
        }
    }

    /**
     * Null string attributes are skipped, but continuous-range is always written, as Yes or No;
     * with the defaults the element gets all six attributes, for example continuous-range="No".
     */
    public void copyAttrs(Element out) {
        if (m_Location != null) {
            out.setAttribute("location", m_Location);
        }
        if (m_Type != null) {
            out.setAttribute("type", m_Type);
        }
        if (m_Sort != null) {
            out.setAttribute("sort", m_Sort);
        }
        if (m_BorderColor != null) {
            out.setAttribute("border-color", m_BorderColor);
        }
        if (m_BackgroundColor != null) {
            out.setAttribute("background-color", m_BackgroundColor);
        }
        out.setAttribute("continuous-range", m_ContinuousRange ? "Yes" : "No");
    }

    /**
     * Builds a new instance of the runtime class through its no-arg constructor and copies only
     * the six scalar attributes; the copy keeps the font and format that constructor gave it
     * rather than this legend's.
     */
    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        Legend copy = (Legend) getClass().newInstance();
        copy.m_Location = this.m_Location;
        copy.m_Type = this.m_Type;
        copy.m_Sort = this.m_Sort;
        copy.m_BorderColor = this.m_BorderColor;
        copy.m_BackgroundColor = this.m_BackgroundColor;
        copy.m_ContinuousRange = this.m_ContinuousRange;
        return copy;
    }

    public Font getFont() {
        return m_Font;
    }

    public void setFont(Font font) {
        m_Font = font;
    }

    public Format getFormat() {
        return m_Format;
    }

    public void setFormat(Format format) {
        m_Format = format;
    }

    public String getLocation() {
        return m_Location;
    }

    public void setLocation(String location) {
        this.m_Location = location;
    }

    public String getType() {
        return m_Type;
    }

    public void setType(String type) {
        this.m_Type = type;
    }

    public String getSort() {
        return m_Sort;
    }

    public void setSort(String sort) {
        this.m_Sort = sort;
    }

    public String getBorderColor() {
        return m_BorderColor;
    }

    public void setBorderColor(String borderColor) {
        this.m_BorderColor = borderColor;
    }

    public String getBackgroundColor() {
        return m_BackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.m_BackgroundColor = backgroundColor;
    }

    public boolean isContinuousRange() {
        return m_ContinuousRange;
    }

    public void setContinuousRange(boolean continuousRange) {
        this.m_ContinuousRange = continuousRange;
    }

    protected Font m_Font;
    protected Format m_Format;
    protected String m_Location = "None";
    protected String m_Type = "Discrete";
    protected String m_Sort = "Ascending";
    protected String m_BorderColor = "Black";
    protected String m_BackgroundColor = "White";
    protected boolean m_ContinuousRange;

    /**
     * Always yields a plain Legend; copyInto then replaces the Font and Format its constructor
     * made with deep copies of this one's.
     */
    public Legend deepCopy() {
        Legend copy = new Legend();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(Legend copy) {
        copy.m_Location = this.m_Location;
        copy.m_Type = this.m_Type;
        copy.m_Sort = this.m_Sort;
        copy.m_BorderColor = this.m_BorderColor;
        copy.m_BackgroundColor = this.m_BackgroundColor;
        copy.m_ContinuousRange = this.m_ContinuousRange;
        // If this legend's child is null, the copy keeps the fresh Font or Format its constructor
        // made, not null.
        if (this.m_Font != null) {
            copy.m_Font = this.m_Font.deepCopy();
        }
        if (this.m_Format != null) {
            copy.m_Format = this.m_Format.deepCopy();
        }
    }

}
