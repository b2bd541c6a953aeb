package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

/**
	This is the FontSAXOut class. It is responsible for writting
	Font to XML as SAX events.
	@see Font
	@see FontSAX
*/
public  class FontSAXOut implements IBeanSAXOut {

	/**
	 * Implements IBeanSAXOut directly, so there are no inherited attributes or children to write.
	 */
	public FontSAXOut() {
	}

	public String getTagName() {
		return "font";
	}

	/**
	*  Output the Font bean.
	*	@param outputter the SAX output handler.
	*	@param b the Font to output.
	*/

	public void output(ISAXOut outputter, IBean b) {
		Font bean = (Font)b;

		AttributesImpl attrs = new AttributesImpl();

		buildAttributes(bean,attrs);
		// The element name comes from the bean, "font", the same as getTagName.
		outputter.startElement(b.getTagName(),attrs);
		// Font has no child beans, so these calls emit nothing but keep the same start, children,
		// end order as other outputters.
		outputChild(outputter,bean);
		outputChildren(outputter,bean);
		outputter.endElement(b.getTagName());
	}
	/**
	*  Output the Font bean with the given tag.
	*	@param outputter the SAX output handler.
	*	@param b the Font to output.
	*	@param tag the tag to use.
	*/
	public void output(ISAXOut outputter, IBean b, String tag) {
		Font bean = (Font)b;

		AttributesImpl attrs = new AttributesImpl();

		buildAttributes(bean,attrs);
		outputter.startElement(tag,attrs);
		outputChild(outputter,bean);
		outputChildren(outputter,bean);
		outputter.endElement(tag);

	}

	/**
	* Build the attributes for the Font bean.
	*	@param bean the Font bean to output.
	*	@param attrs the attributes to assign values to.
	*/
	public void buildAttributes(Font bean,AttributesImpl attrs)  {
		String value;
		String name;
        value = bean.getFamily();
		// A null family or colour is left out. On reading, the absent attribute sets the field to
		// null rather than restoring a default.
		if (value != null) {
			name =  "font-family";
			attrs.addAttribute("",name,name,"CDATA",value);
		}
		name =  "font-bold";
		// "Yes" or "No" matches FontSAX, which tests for "Yes" exactly.
		attrs.addAttribute("",name,name,"CDATA", bean.isBold() ? "Yes" : "No"  );
		name =  "font-italic";
		attrs.addAttribute("",name,name,"CDATA", bean.isItalic() ? "Yes" : "No"  );
		value = bean.getColor();
		if (value != null) {
			name =  "font-color";
			attrs.addAttribute("",name,name,"CDATA",value);
		}
		name =  "font-size";
        // Written as a plain integer, so the reader never takes the "pt" branch. For example, size
        // 280 is written "280" and read back as 280.
        attrs.addAttribute("",name,name,"CDATA", Integer.toString(bean.getSize())  );


	}

	/**
	*	Output the child beans for the Font bean.
	*	@param outputter the SAX output handler.
	*	@param bean the Font to output.
	*/
	public void outputChild(ISAXOut outputter,Font bean) {
	}

	/**
	*	Output the children beans for the Font bean.
	*	@param outputter the SAX output handler.
	*	@param bean the Font to output.
	*/
	public void outputChildren(ISAXOut outputter,Font bean) {
	}

}
