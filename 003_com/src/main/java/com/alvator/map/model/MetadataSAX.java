/*
 * Reads a metadata element's version and location attributes into the new Metadata that getObject
 * returns; nested elements go to the base handler.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

  /**
   * Builds and returns a Metadata object from input SAX events.
   *
   */
  public class MetadataSAX extends BasicSAXDelegate
  {
    protected Metadata m_Metadata;
    private String        m_Tag;

    public MetadataSAX()
    {
      this("metadata");
    }

    public MetadataSAX(String tag)
    {
      m_Tag = tag;
      setMetadata (new Metadata());
    }

    public String getTag()
    {
      return m_Tag;
    }

    protected void setMetadata( Metadata obj)
    {
      m_Metadata = obj;
    }

    public Object getObject()
    {
      return m_Metadata;
    }

    protected void doStart( String localName, Attributes atts)
    {
      if ( !m_AttributesInitialized && localName.equals(m_Tag))
      {
        initAttributes(atts);
      }
      else
        super.doStart(localName, atts);
    }

    protected void initAttributes( Attributes atts)
    {
      // The version is first parsed as an integer. If that fails and the value ends in pt, the
      // suffix is removed, spaces are trimmed and the number is multiplied by 20, so 12 pt becomes
      // 240. A value such as abc keeps version 0 without a log entry, while 1.5pt logs an error
      // and also gives 0.
      String value = atts.getValue("version");
      if (value != null)
      {
        int version = 0;
        try
        {
          version = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
          if (value.endsWith("pt"))
          {
            value = value.substring( 0, value.length()-2);
            value = value.trim();
            try
            {
              version = Integer.parseInt( value) * 20;
            }
            catch (NumberFormatException e2)
            {
              // Can not translate version
              m_Log.error("Can't process Version : "+atts.getValue("version"));
            }
          }
        }

        // Reached whenever the attribute is present, so an unparseable value overwrites the
        // version with 0.
        m_Metadata.setVersion(version);
      }

      // An absent location sets null, which Metadata treats as no location when writing
      // attributes.
      value = atts.getValue("location");
      m_Metadata.setLocation(value);

      super.initAttributes(atts);
    }

    protected void doEnd( String localName)
    {
      super.doEnd(localName);
    }
  }
