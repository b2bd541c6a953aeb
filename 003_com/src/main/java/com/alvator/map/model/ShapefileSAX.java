/*
 * Parses a shapefile element into a Shapefile bean. It reads shp-url itself and leaves the
 * inherited attributes to MapSourceSAX. setShapefile registers the same bean with the parent, so
 * both fill one object.
 */
package com.alvator.map.model;

import org.xml.sax.Attributes;

public class ShapefileSAX
	extends MapSourceSAX
{
    public ShapefileSAX () {
	this("shapefile");
    }

    public ShapefileSAX (String tag) {
	super();
	m_Tag = tag;
	setShapefile(new Shapefile());
    }

    public String getTag () {
	return m_Tag;
    }

    /**
     * Both fields must point to the same object; otherwise MapSource attributes would land on a
     * bean other than the one getObject returns.
     */
    protected void setShapefile (Shapefile obj) {
	m_Shapefile = obj;
	setMapSource(obj);
    }

    public Object getObject () {
	return m_Shapefile;
    }


    protected void doStart (String localName, Attributes atts) {
	if (! m_AttributesInitialized && 
	    localName.equals(m_Tag)) {
	    initAttributes(atts);

	} else {
	    super.doStart(localName, atts);
	}
    }

    protected void initAttributes (Attributes atts) {
	// A missing shp-url stores null.
	m_Shapefile.setSHP(atts.getValue("shp-url"));
	super.initAttributes(atts);
    }

    protected void doEnd (String localName) {
	super.doEnd(localName);
    }

    private String m_Tag;
    protected Shapefile m_Shapefile;
}
