/*
 * Writes a Title bean as a SAX element, the reverse of TitleSAX. The location goes out as an
 * attribute, the font as a nested font element, then the text as character data. The two output
 * overloads differ only in where the element name comes from.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

public class TitleSAXOut
	implements IBeanSAXOut 
{
    public String getTagName () {
        return "title";
    }
    
    public void output (ISAXOut outputter, IBean b) {
        Title bean = (Title)b;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);
        outputter.startElement(b.getTagName(), attrs);
        outputChild(outputter, bean);
	outputChildren(outputter, bean);
	// Text is written after the nested font element; with no parsed text it is the empty default.
	outputter.characters(bean.getText());
        outputter.endElement(b.getTagName());
    }

    public void output (ISAXOut outputter, IBean b, String tag) {
        Title bean = (Title)b;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);
        outputter.startElement(tag, attrs);
        outputChild(outputter, bean);
	outputChildren(outputter, bean);
	outputter.characters(bean.getText());
        outputter.endElement(tag);
    }

    /**
     * xml:space="preserve" is added under the XML namespace URI on every title, telling consumers
     * to keep the title text's whitespace unchanged. The location attribute is left out when null.
     */
    public void buildAttributes (Title bean, AttributesImpl attrs) {
        String name, value;
	attrs.addAttribute("http://www.w3.org/XML/1998/namespace"
		, "space"
		, "xml:space"
		, "CDATA"
		, "preserve");
	if ((value = bean.getLocation()) != null) {
  	    name = "location";
	    attrs.addAttribute("", 
		    name, 
		    name,
		    "CDATA", 
		    value);
	}
    }

    public void outputChild (ISAXOut outputter, Title bean) {
	// Written under the fixed tag "font", the name TitleSAX looks for when parsing.
	outputter.output(bean.getFont(), "font");
    }

    /**
     * Empty hook; a subclass can override it to add further nested elements.
     */
    public void outputChildren (ISAXOut outputter, Title bean) {
    }

}
