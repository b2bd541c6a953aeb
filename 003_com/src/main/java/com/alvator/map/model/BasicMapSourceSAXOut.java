package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

/**
	This is the BasicMapSourceSAXOut class. It is responsible for writting
	BasicMapSource to XML as SAX events.
	@see BasicMapSource
	@see BasicMapSourceSAX
*/
public  class BasicMapSourceSAXOut extends MapSourceSAXOut {

	public BasicMapSourceSAXOut() {
	}

	public String getTagName() {
		return "basic-mapsource";
	}

	/**
	*  Output the BasicMapSource bean.
	*	@param outputter the SAX output handler.
	*	@param b the BasicMapSource to output.
	*/

	public void output(ISAXOut outputter, IBean b) {
		// Throws ClassCastException if given any other bean type.
		BasicMapSource bean = (BasicMapSource)b;

		AttributesImpl attrs = new AttributesImpl();

		// Attributes must be complete before startElement, because they are emitted with the start
		// tag.
		buildAttributes(bean,attrs);
		// Uses the bean's own tag name, not this outputter's getTagName. For this bean both are
		// "basic-mapsource".
		outputter.startElement(b.getTagName(),attrs);
		// The single child is written before the child list, and this order is the order in the
		// XML.
		outputChild(outputter,bean);
		outputChildren(outputter,bean);
		outputter.endElement(b.getTagName());
	}
	/**
	*  Output the BasicMapSource bean with the given tag.
	*	@param outputter the SAX output handler.
	*	@param b the BasicMapSource to output.
	*	@param tag the tag to use.
	*/
	public void output(ISAXOut outputter, IBean b, String tag) {
		BasicMapSource bean = (BasicMapSource)b;

		AttributesImpl attrs = new AttributesImpl();

		buildAttributes(bean,attrs);
		// Only the element name changes. Attributes and children are written as in the untagged
		// form.
		outputter.startElement(tag,attrs);
		outputChild(outputter,bean);
		outputChildren(outputter,bean);
		outputter.endElement(tag);

	}

	/**
	* Build the attributes for the BasicMapSource bean.
	*	@param bean the BasicMapSource bean to output.
	*	@param attrs the attributes to assign values to.
	*/
	public void buildAttributes(BasicMapSource bean,AttributesImpl attrs)  {
		String value;
		String name;

        value = bean.getURL();
		// A null URL writes no attribute, so the reader finds it absent and restores null.
		if (value != null) {
			name =  "url";
			attrs.addAttribute("",name,name,"CDATA",value);
		}


		// Inherited attributes come after url in the attribute list.
		super.buildAttributes(bean, attrs);
	}

	/**
	*	Output the child beans for the BasicMapSource bean.
	*	@param outputter the SAX output handler.
	*	@param bean the BasicMapSource to output.
	*/
	public void outputChild(ISAXOut outputter,BasicMapSource bean) {
		super.outputChild(outputter, bean);
	}

	/**
	*	Output the children beans for the BasicMapSource bean.
	*	@param outputter the SAX output handler.
	*	@param bean the BasicMapSource to output.
	*/
	public void outputChildren(ISAXOut outputter,BasicMapSource bean) {
		super.outputChildren(outputter, bean);
	}

}
