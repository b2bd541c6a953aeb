package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

/**
	This is the DSMapSourceSAXOut class. It is responsible for writting
	DSMapSource to XML as SAX events.
	@see DSMapSource
	@see DSMapSourceSAX
*/
public  class DSMapSourceSAXOut extends MapSourceSAXOut {

	public DSMapSourceSAXOut() {
	}

	public String getTagName() {
		return "ds-mapsource";
	}

	/**
	*  Output the DSMapSource bean.
	*	@param outputter the SAX output handler.
	*	@param b the DSMapSource to output.
	*/

	public void output(ISAXOut outputter, IBean b) {
		// Throws ClassCastException for any other bean type.
		DSMapSource bean = (DSMapSource)b;

		AttributesImpl attrs = new AttributesImpl();

		// Attributes are gathered before startElement, since they go out with the start tag.
		buildAttributes(bean,attrs);
		// Uses the bean's tag name, "ds-mapsource", which matches getTagName here.
		outputter.startElement(b.getTagName(),attrs);
		// The single child comes before the child list, and this order fixes the XML order.
		outputChild(outputter,bean);
		outputChildren(outputter,bean);
		outputter.endElement(b.getTagName());
	}
	/**
	*  Output the DSMapSource bean with the given tag.
	*	@param outputter the SAX output handler.
	*	@param b the DSMapSource to output.
	*	@param tag the tag to use.
	*/
	public void output(ISAXOut outputter, IBean b, String tag) {
		DSMapSource bean = (DSMapSource)b;

		AttributesImpl attrs = new AttributesImpl();

		buildAttributes(bean,attrs);
		// Only the element name differs. Attributes and children are the same as the untagged
		// form.
		outputter.startElement(tag,attrs);
		outputChild(outputter,bean);
		outputChildren(outputter,bean);
		outputter.endElement(tag);

	}

	/**
	* Build the attributes for the DSMapSource bean.
	*	@param bean the DSMapSource bean to output.
	*	@param attrs the attributes to assign values to.
	*/
	public void buildAttributes(DSMapSource bean,AttributesImpl attrs)  {
		String value;
		String name;

        value = bean.getURL();
		// A null URL writes nothing, so reading it back yields null again.
		if (value != null) {
			name =  "url";
			attrs.addAttribute("",name,name,"CDATA",value);
		}

		// Inherited attributes follow url in the list.
		super.buildAttributes(bean, attrs);
	}

	/**
	*	Output the child beans for the DSMapSource bean.
	*	@param outputter the SAX output handler.
	*	@param bean the DSMapSource to output.
	*/
	public void outputChild(ISAXOut outputter,DSMapSource bean) {
		super.outputChild(outputter, bean);
	}

	/**
	*	Output the children beans for the DSMapSource bean.
	*	@param outputter the SAX output handler.
	*	@param bean the DSMapSource to output.
	*/
	public void outputChildren(ISAXOut outputter,DSMapSource bean) {
		super.outputChildren(outputter, bean);
	}

}
