/*
 * Turns a mapfile element and its nested elements into one MapFile. The constructor creates the
 * empty MapFile that getObject returns. doStart copies the root element's attributes into it and,
 * for each recognized child element, stores a fresh child delegate in m_Delegate. doEnd, for the
 * same element name, reads that delegate's finished object and attaches it to the MapFile.
 * Elements not matched in either method go to the base handler.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

  /**
   * Builds and returns a MapFile object from input SAX events.
   *
   */
  public class MapFileSAX extends BasicSAXDelegate
  {
    protected MapFile m_MapFile;
    private String    m_Tag;

    public MapFileSAX()
    {
      this("mapfile");
    }

    /**
     * The tag names the root element whose attributes initAttributes reads; the no-argument
     * constructor uses mapfile.
     */
    public MapFileSAX(String tag)
    {
      m_Tag = tag;
      setMapFile (new MapFile());
    }

    public String getTag()
    {
      return m_Tag;
    }

    protected void setMapFile( MapFile obj)
    {
      m_MapFile = obj;
    }

    public Object getObject()
    {
      return m_MapFile;
    }

    /**
     * Root attributes are read only while m_AttributesInitialized is false and the name equals
     * m_Tag, so a later element with the root name falls through to the base handler. Each
     * recognized child name replaces m_Delegate, so the matching end must arrive before another
     * child starts. Names not listed here, such as the layers and parameters wrappers that
     * MapFileSAXOut writes, go to super.doStart.
     */
    protected void doStart(String localName, Attributes atts)
    {
      if ( !m_AttributesInitialized && localName.equals(m_Tag))
      {
        initAttributes(atts);
      }
      else if (localName.equals("legend"))
      {
        m_Delegate = new LegendSAX("legend");
      }
      else if (localName.equals("title"))
      {
        m_Delegate = new TitleSAX("title");
      }
      else if (localName.equals("metadata"))
      {
        m_Delegate = new MetadataSAX("metadata");
      }
      else if (localName.equals("security"))
      {
        m_Delegate = new SecuritySAX("security");
      }
      else if (localName.equals("shapefile"))
      {
        m_Delegate = new ShapefileSAX("shapefile");
      }
      else if (localName.equals("basic-mapsource"))
      {
        m_Delegate = new BasicMapSourceSAX("basic-mapsource");
      }
      else if (localName.equals("layer"))
      {
        m_Delegate = new LayerSAX("layer");
      }
      else if (localName.equals("param"))
      {
        m_Delegate = new ParameterSAX("param");
      }
      else
        super.doStart(localName, atts);
    }

    protected void initAttributes(Attributes atts)
    {
      String value;

      // Absent attributes come back from getValue as null and are passed on as null.
      m_MapFile.setBackgroundColor(atts.getValue("background-color"));
      m_MapFile.setForegroundColor(atts.getValue("foreground-color"));
      m_MapFile.setLineColor(atts.getValue("line-color"));
      m_MapFile.setColoringAlgorithm(atts.getValue("coloring-algorithm"));

      // Only the exact value Yes gives true, so yes and No both give false; an absent attribute
      // leaves the MapFile's own default in place.
      value = atts.getValue("start-at-zero");
      if ( value != null)
      {
        m_MapFile.setStartAtZero ("Yes".equals(value));
      }

      m_MapFile.setMapKey(atts.getValue("map-key"));
      m_MapFile.setDSKey(atts.getValue("ds-key"));
      m_MapFile.setToolTip(atts.getValue("tooltip"));
      m_MapFile.setDataSource(atts.getValue("datasource"));

      super.initAttributes(atts);
    }

    /**
     * Each cast expects the object from the delegate that doStart created for the same element
     * name.
     */
    protected void doEnd(String localName)
    {
      if (localName.equals("legend"))
      {
        m_MapFile.setLegend( (Legend)m_Delegate.getObject());
      }
      else if (localName.equals("title"))
      {
        m_MapFile.setTitle( (Title)m_Delegate.getObject());
      }
      else if (localName.equals("metadata"))
      {
        m_MapFile.setMetadata( (Metadata)m_Delegate.getObject());
      }
      else if (localName.equals("security"))
      {
        m_MapFile.setSecurity( (Security)m_Delegate.getObject());
      }
      else if (localName.equals("shapefile"))
      {
        // Both shapefile and basic-mapsource feed the same setMapSource call, so whichever of them
        // ends last is the one passed last.
        m_MapFile.setMapSource( (MapSource)m_Delegate.getObject());
      }
      else if (localName.equals("basic-mapsource"))
      {
        m_MapFile.setMapSource( (MapSource)m_Delegate.getObject());
      }
      else if (localName.equals("layer"))
      {
        // Layers and parameters go through add methods on every occurrence, unlike the single
        // children above, which use setters.
        Layer value = (Layer)m_Delegate.getObject();
        m_MapFile.addLayer( value);
      }
      else if (localName.equals("param"))
      {
        Parameter value = (Parameter)m_Delegate.getObject();
        m_MapFile.addParameter( value);
      }
      else
        super.doEnd(localName);
    }
  }
