/*
 * Writes a Shapefile bean as a SAX element, the reverse of ShapefileSAX. shp-url comes first, then
 * whatever MapSourceSAXOut adds for the inherited fields; child content is also left to
 * MapSourceSAXOut. The two output overloads differ only in the element name used.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

public class ShapefileSAXOut
	extends MapSourceSAXOut 
{
    public String getTagName () {
        return "shapefile";
    }
    
    /**
     * The cast selects the Shapefile overloads of buildAttributes, outputChild and outputChildren,
     * and each of those then calls its MapSource version.
     */
    public void output (ISAXOut outputter, IBean b) {
        Shapefile bean = (Shapefile)b;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);
        outputter.startElement(b.getTagName(), attrs);
        outputChild(outputter, bean);
	outputChildren(outputter, bean);
        outputter.endElement(b.getTagName());
    }

    /**
     * Same sequence as above, with a caller-chosen tag used for both start and end.
     */
    public void output (ISAXOut outputter, IBean b, String tag) {
        Shapefile bean = (Shapefile)b;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);
        outputter.startElement(tag, attrs);
        outputChild(outputter, bean);
	outputChildren(outputter, bean);
        outputter.endElement(tag);
    }

    public void buildAttributes (Shapefile bean, AttributesImpl attrs) {
        String name, value;
	// Left out when null, and ShapefileSAX then reads null back.
	if ((value = bean.getSHP()) != null) {
  	    name = "shp-url";
	    attrs.addAttribute("", 
		    name, 
		    name,
		    "CDATA", 
		    value);
	}
	super.buildAttributes(bean, attrs);
    }

    public void outputChild (ISAXOut outputter, Shapefile bean) {
	super.outputChild(outputter, bean);
    }

    public void outputChildren (ISAXOut outputter, Shapefile bean) {
	super.outputChildren(outputter, bean);
    }

}
