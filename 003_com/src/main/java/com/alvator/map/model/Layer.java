/*
 * Describes one map layer: its name, whether it is enabled and cached, its line and fill colours,
 * and the MapSource that supplies its data. LayerSAX fills it from XML and LayerSAXOut writes it
 * back, with the map source as a nested element. The layer owns its map source: loaded and dispose
 * pass on to it and deepCopy copies it, while shallowCopy and copyAttrs cover only the simple
 * fields.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

public class Layer
    implements IBean
{
    private static Logger m_Log = Logger.getLogger (Layer.class);

// IBean-derived

    protected boolean m_IsLoaded;

// Conveniance methods

    protected static void logError (String msg)
    {
        m_Log.error (msg);
    }

    protected static void logError (String msg, Throwable t)
    {
        m_Log.error (msg, t);
    }

    protected static void logInfo (String msg)
    {
        m_Log.info (msg);
    }


    public static boolean isHidden (String methodName)
    {
        return (false);
    }

    /**
     * The only field copyAttrs does not write; LayerSAX sets it when a map source child element
     * ends.
     */
    protected MapSource m_MapSource;
    protected String m_Name;
    protected boolean m_Enabled = true;
    protected boolean m_Cache;
    protected String m_LineColor = "Black";
    protected String m_FillColor = "Blue";

    /**
     * Cache is set true here, so a layer read without a cache attribute stays cached.
     */
    public Layer ()
    {
        m_Cache = true;
    }

    public String getTagName ()
    {
        return ("layer");
    }

    public void loaded ()
    {
        // Passes the notification on to the map source, if there is one.
        m_IsLoaded = true;
        if (m_MapSource != null)
            m_MapSource.loaded();
    }

    /**
     * Disposes the map source and drops the reference, so a second call leaves nothing to dispose.
     */
    public void dispose ()
    {
        // are there any properties that refer to disposable objects? If so,
        // consider improving this method!
        if (m_MapSource != null)
        {
            if (m_MapSource != null)
                m_MapSource.dispose();
            m_MapSource = null;
        }
    }

    public void copyAttrs (Element out)
    {
        if (m_Name != null)
            out.setAttribute ("name", m_Name);
        out.setAttribute ("enabled", m_Enabled ? "Yes" : "No");
        out.setAttribute ("cache", m_Cache ? "Yes" : "No");
        if (m_LineColor != null)
            out.setAttribute ("line-color", m_LineColor);
        if (m_FillColor != null)
            out.setAttribute ("fill-color", m_FillColor);
    }

    /**
     * Uses the runtime class's no-argument constructor; only the five simple fields are carried
     * over, so the copy has no map source.
     */
    public Object shallowCopy ()
        throws InstantiationException, IllegalAccessException
    {
        Layer copy = (Layer)getClass().newInstance();
        copy.m_Name = m_Name;
        copy.m_Enabled = m_Enabled;
        copy.m_Cache = m_Cache;
        copy.m_LineColor = m_LineColor;
        copy.m_FillColor = m_FillColor;
        return (copy);
    }

    public MapSource getMapSource()
    {
        return m_MapSource;
    }
    public void setMapSource(MapSource mapSource)
    {
        m_MapSource = mapSource;
    }

    public String getName()
    {
        return m_Name;
    }
    public void setName(String name)
    {
        m_Name = name;
    }

    public boolean isEnabled()
    {
        return m_Enabled;
    }
    public void setEnabled(boolean enabled)
    {
        m_Enabled = enabled;
    }

    public boolean isCache()
    {
        return m_Cache;
    }
    public void setCache(boolean cache)
    {
        m_Cache = cache;
    }

    public String getLineColor()
    {
        return m_LineColor;
    }
    public void setLineColor(String lineColor)
    {
        m_LineColor = lineColor;
    }

    public String getFillColor()
    {
        return m_FillColor;
    }
    public void setFillColor(String fillColor)
    {
        m_FillColor = fillColor;
    }

    public Layer deepCopy ()
    {
        Layer copy = new Layer();
        copyInto (copy);
        return (copy);
    }

    protected void copyInto (Layer copy)
    {
        copy.m_Name = m_Name;
        copy.m_Enabled = m_Enabled;
        copy.m_Cache = m_Cache;
        copy.m_LineColor = m_LineColor;
        copy.m_FillColor = m_FillColor;
        // Copied through its own deepCopy, so the copy does not share the source; a null source
        // stays null.
        if (m_MapSource != null)
            copy.m_MapSource = m_MapSource.deepCopy();
    }
}
