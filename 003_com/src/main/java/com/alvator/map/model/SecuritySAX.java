/*
 * Parses a security element in a SAX stream into the Security bean that getObject returns. The
 * first start tag matching the configured name feeds its attributes to initAttributes; any other
 * element goes to BasicSAXDelegate's default handling.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

public class SecuritySAX
	extends BasicSAXDelegate 
{

    protected Security m_Security;
    private String m_Tag;

    public SecuritySAX () {
	this("security");
    }

    public SecuritySAX (String tag) {
	super();
	m_Tag = tag;
	setSecurity(new Security());
    }

    public String getTag () {
	return m_Tag;
    }

    protected void setSecurity (Security obj) {
	m_Security = obj;
    }

    public Object getObject () {
	return m_Security;
    }


    /**
     * Attributes are read here only while the inherited m_AttributesInitialized flag is false and
     * the tag matches; every other start event goes to the base class.
     */
    protected void doStart (String localName, Attributes atts) {
	if (! m_AttributesInitialized && 
	    localName.equals(m_Tag)) {
	    initAttributes(atts);

	} else {
	    super.doStart(localName, atts);
	}
    }

    /**
     * A flag becomes true only for exactly "Yes", which is case-sensitive: encrypted="yes" gives
     * false. An absent flag keeps its default false. Password and name are set unconditionally, so
     * a missing attribute stores null.
     */
    protected void initAttributes (Attributes atts) {
        String val;
	if ((val = atts.getValue("encrypted")) != null) {
	    m_Security.setEncrypted("Yes".equals(val));
	}
	m_Security.setPassword(atts.getValue("password"));
	if ((val = atts.getValue("read-only")) != null) {
	    m_Security.setReadOnly("Yes".equals(val));
	}
	if ((val = atts.getValue("hide-internals")) != null) {
	    m_Security.setHideInternals("Yes".equals(val));
	}
	m_Security.setName(atts.getValue("name"));
	super.initAttributes(atts);
    }

    protected void doEnd (String localName) {
	super.doEnd(localName);
    }
}
