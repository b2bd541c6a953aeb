package com.alvator.map.model;

import org.xml.sax.Attributes;

/**
	This is the DSMapSourceSAX class. It is responsible for reading
	DSMapSource objects from XML and the SAX event stream.
	@see DSMapSource
	@see DSMapSourceSAXOut
*/
public  class DSMapSourceSAX extends MapSourceSAX {
    /**
     * Also handed to the superclass through setMapSource, so both levels fill the same bean.
     */
    protected DSMapSource m_DSMapSource;


    /**
     * Identifies the XML tag associated with this delegate.
     */
    private String m_Tag;

    /**
     *  Initialize a new instance of DSMapSourceSAX with the default XML tag.
     */
    public DSMapSourceSAX() {
        this("ds-mapsource");
    }

    /**
     *	Initialize a new instance of DSMapSourceSAX with a specific XML tag.
     */
    public DSMapSourceSAX(String tag) {
        // A non-default tag lets the bean be read under another element name, matching the tagged
        // output method.
        m_Tag = tag;
        setDSMapSource(new DSMapSource());
    }

    /**
     *	Return the tag that this instance of DSMapSourceSAX was associated with.
     */
    public String getTag() {
        return m_Tag;
    }

    /**
     * Both this field and the inherited map source must point to one bean, or parsed attributes
     * would be split across two objects.
     */
    protected void setDSMapSource(DSMapSource obj) {
        m_DSMapSource = obj;
        setMapSource (obj);

    }

    /**
     *	Returns the object associated with this instance of DSMapSourceSAX.
     */
    public Object getObject() {
        return m_DSMapSource;
    }

    /**
     *	Overrides behavior of the doStart method.
     *	Overridden to conditionally call the initAttributes method.
     */
    protected void doStart(String localName,Attributes atts) {
        // Only the first matching start tag, before attributes are initialised, is read here.
        // Other elements go to the superclass.
        if ( !m_AttributesInitialized && (localName.equals(m_Tag))) {
            // Obtain the attributes associated with this entity
            initAttributes(atts);
        } else {
            // Pass along to super class
            super.doStart(localName, atts);
        }
    }

    /**
     *	This method is used to initialize attributes at the current level.
     */
    protected void initAttributes(Attributes atts) {
        // Obtain the attributes associated with this entity
        m_DSMapSource.setURL (atts.getValue("url"));

        // An absent url attribute sets the URL to null before the inherited attributes are read.
        super.initAttributes(atts);
    }

    /**
     *	Overrides behavior of the doEnd method.
     */
    protected void doEnd(String localName) {
        // Process children
        super.doEnd(localName);
    }



}
