/*
 * Parses a title element into a Title bean: its location attribute, its character text, and a
 * nested font element handled by a FontSAX delegate. While a delegate is set, character data goes
 * to it instead of the title. When the font element ends, the delegate's Font replaces the title's
 * default one.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TitleSAX
	extends BasicSAXDelegate 
{

    protected Title m_Title;
    private String m_Tag;

    public TitleSAX () {
	this("title");
    }

    public TitleSAX (String tag) {
	super();
	m_Tag = tag;
	setTitle(new Title());
    }

    public String getTag () {
	return m_Tag;
    }

    protected void setTitle (Title obj) {
	m_Title = obj;
    }

    public Object getObject () {
	return m_Title;
    }


    /**
     * m_Delegate is the inherited field set in doStart; text inside the font element belongs to
     * the delegate, not to the title.
     */
    public void characters (char[] ch, int start, int length)
	throws SAXException
    {
	if (m_Delegate != null)
	    m_Delegate.characters(ch, start, length);
	else
	    m_Title.addText(new String(ch, start, length));
    }

    protected void doStart (String localName, Attributes atts) {
	if (! m_AttributesInitialized && 
	    localName.equals(m_Tag)) {
	    initAttributes(atts);

	} else if (localName.equals("font")) {
	    // Each font element creates a fresh FontSAX, so a second font element replaces the first
	    // when it ends.
	    m_Delegate = new FontSAX("font");

	} else {
	    super.doStart(localName, atts);
	}
    }

    protected void initAttributes (Attributes atts) {
	// A missing location stores null, overriding the "None" default.
	m_Title.setLocation(atts.getValue("location"));
	super.initAttributes(atts);
    }

    protected void doEnd (String localName) {

	// The parsed Font replaces the one Title's constructor created.
	if (localName.equals("font")) {
	    m_Title.setFont((Font)m_Delegate.getObject());
	} else {
	    super.doEnd(localName);
	}
    }
}
