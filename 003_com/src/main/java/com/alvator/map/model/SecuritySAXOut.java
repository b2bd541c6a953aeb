/*
 * Writes a Security bean as a SAX element, the reverse of SecuritySAX. output builds the attribute
 * list, opens the element, calls two child hooks that are empty here, and closes the element. The
 * two overloads differ only in whether the element name comes from the bean's getTagName or from
 * the caller.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

public class SecuritySAXOut
	implements IBeanSAXOut 
{
    public String getTagName () {
        return "security";
    }
    
    /**
     * The cast throws ClassCastException if b is not a Security.
     */
    public void output (ISAXOut outputter, IBean b) {
        Security bean = (Security)b;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);
        outputter.startElement(b.getTagName(), attrs);
        outputChild(outputter, bean);
	outputChildren(outputter, bean);
        outputter.endElement(b.getTagName());
    }

    /**
     * Lets a parent write the bean under another element name. The same tag is used for start and
     * end, so the two always pair.
     */
    public void output (ISAXOut outputter, IBean b, String tag) {
        Security bean = (Security)b;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);
        outputter.startElement(tag, attrs);
        outputChild(outputter, bean);
	outputChildren(outputter, bean);
        outputter.endElement(tag);
    }

    /**
     * Each attribute has an empty namespace URI, identical local and qualified names, and type
     * CDATA. The three flags are always written as "Yes" or "No". Password and name appear only
     * when non-null, so a round trip through SecuritySAX gives null back for them.
     */
    public void buildAttributes (Security bean, AttributesImpl attrs) {
        String name, value;
	name = "encrypted";
	attrs.addAttribute("", 
		name, 
		name,
		"CDATA", 
		bean.isEncrypted() ? "Yes" : "No");
	if ((value = bean.getPassword()) != null) {
  	    name = "password";
	    attrs.addAttribute("", 
		    name, 
		    name,
		    "CDATA", 
		    value);
	}
	name = "read-only";
	attrs.addAttribute("", 
		name, 
		name,
		"CDATA", 
		bean.isReadOnly() ? "Yes" : "No");
	name = "hide-internals";
	attrs.addAttribute("", 
		name, 
		name,
		"CDATA", 
		bean.isHideInternals() ? "Yes" : "No");
	if ((value = bean.getName()) != null) {
  	    name = "name";
	    attrs.addAttribute("", 
		    name, 
		    name,
		    "CDATA", 
		    value);
	}
    }

    /**
     * Both hooks are empty; a subclass can override them to write nested elements between start
     * and end.
     */
    public void outputChild (ISAXOut outputter, Security bean) {
    }

    public void outputChildren (ISAXOut outputter, Security bean) {
    }

}
