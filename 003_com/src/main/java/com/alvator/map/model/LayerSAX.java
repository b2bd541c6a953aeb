/*
 * Builds a Layer from a layer element during SAX parsing. The first matching start tag supplies
 * the layer's attributes. A shapefile, ds-mapsource or basic-mapsource child makes a matching
 * reader the current m_Delegate. When that child ends, its object becomes the layer's MapSource.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

public class LayerSAX extends BasicSAXDelegate
{
    protected Layer m_Layer;
    private String m_Tag;

    public LayerSAX ()
    {
        this("layer");
    }

    public LayerSAX (String tag)
    {
        m_Tag = tag;
        setLayer(new Layer());
    }

    public String getTag ()
    {
        return (m_Tag);
    }

    protected void setLayer (Layer obj)
    {
        m_Layer = obj;
    }

    public Object getObject()
    {
        return (m_Layer);
    }

    protected void doStart (String localName, Attributes atts)
    {
        if ((!m_AttributesInitialized) && (localName.equals(m_Tag)))
            initAttributes (atts);
        else
        {
            // A new reader is made for each such child, so if several appear, the last one to end
            // sets the map source.
            if (localName.equals("shapefile"))
                m_Delegate = new ShapefileSAX ("shapefile");
            else if (localName.equals("ds-mapsource"))
                m_Delegate = new DSMapSourceSAX ("ds-mapsource");
            else if (localName.equals("basic-mapsource"))
                m_Delegate = new BasicMapSourceSAX ("basic-mapsource");

            else
                super.doStart(localName, atts);
        }
    }

    protected void initAttributes (Attributes atts)
    {
        String enabled;
        String cache;

        m_Layer.setName(atts.getValue("name"));
        enabled = atts.getValue("enabled");
        if (enabled != null)
            m_Layer.setEnabled("Yes".equals(enabled));
        cache = atts.getValue("cache");
        if (cache != null)
            m_Layer.setCache("Yes".equals(cache));
        // Set without a null check, so a missing colour attribute replaces Black or Blue with
        // null.
        m_Layer.setLineColor(atts.getValue("line-color"));
        m_Layer.setFillColor(atts.getValue("fill-color"));

        super.initAttributes(atts);
    }

    protected void doEnd (String localName)
    {
        // Relies on m_Delegate still being the reader made in doStart for the same child; its
        // object must be a MapSource, or the cast throws.
        if (localName.equals("shapefile"))
            m_Layer.setMapSource((MapSource)m_Delegate.getObject());
        else if (localName.equals("ds-mapsource"))
            m_Layer.setMapSource((MapSource)m_Delegate.getObject());
        else if (localName.equals("basic-mapsource"))
            m_Layer.setMapSource((MapSource)m_Delegate.getObject());
        else
            super.doEnd(localName);
    }

}
