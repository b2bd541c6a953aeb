/*
 * Base SAX delegate for MapSource objects: it holds whichever MapSource is supplied through
 * setMapSource and returns it from getObject. With no constructor here, m_MapSource stays null
 * until setMapSource is called. initAttributes and doEnd only forward to the base class, leaving
 * room for subclasses to add handling.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

  /**
   * Builds and returns a MapSource object from input SAX events.
   *
   */
  public class MapSourceSAX extends BasicSAXDelegate
  {
    protected MapSource   m_MapSource;
    private String          m_Tag;

    protected void setMapSource( MapSource obj)
    {
      m_MapSource = obj;
    }

    public Object getObject()
    {
      return m_MapSource;
    }

    protected void doStart( String locationName, Attributes atts)
    {
      if (!m_AttributesInitialized && locationName.equals(m_Tag))
      {
        initAttributes(atts);
      }
      else
      {
        super.doStart(locationName, atts);
      }
    }

    protected void initAttributes( Attributes atts)
    {
      super.initAttributes(atts);
    }

    protected void doEnd( String localName)
    {
      super.doEnd(localName);
    }
  }
