package com.alvator.map.model;

import org.xml.sax.Attributes;

/**
	This is the BasicMapSourceSAX class. It is responsible for reading
	BasicMapSource objects from XML and the SAX event stream.
	@see BasicMapSource
	@see BasicMapSourceSAXOut
*/
public  class BasicMapSourceSAX extends MapSourceSAX {
    /**
     * The same object is passed to the superclass through setMapSource, so both levels fill one
     * bean.
     */
    protected BasicMapSource m_BasicMapSource;


    /**
     * Identifies the XML tag associated with this delegate.
     */
    private String m_Tag;

    /**
     *  Initialize a new instance of BasicMapSourceSAX with the default XML tag.
     */
    public BasicMapSourceSAX() {
        this("basic-mapsource");
    }

    /**
     *	Initialize a new instance of BasicMapSourceSAX with a specific XML tag.
     */
    public BasicMapSourceSAX(String tag) {
        // The tag can differ from the default, so the bean can be read under another element name.
        // This matches the tagged output method.
        m_Tag = tag;
        setBasicMapSource(new BasicMapSource());
    }

    /**
     *	Return the tag that this instance of BasicMapSourceSAX was associated with.
     */
    public String getTag() {
        return m_Tag;
    }

    /**
     * Keeps this field and the inherited map source on the same bean. Setting only one would split
     * the parsed attributes across two objects.
     */
    protected void setBasicMapSource(BasicMapSource obj) {
        m_BasicMapSource = obj;
        setMapSource (obj);

    }

    /**
     *	Returns the object associated with this instance of BasicMapSourceSAX.
     */
    public Object getObject() {
        return m_BasicMapSource;
    }

    /**
     *	Overrides behavior of the doStart method.
     *	Overridden to conditionally call the initAttributes method.
     */
    protected void doStart(String localName,Attributes atts) {
        // Only a start tag equal to m_Tag, before attributes are initialised, is read as this
        // bean. Any other element goes to the superclass.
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
        m_BasicMapSource.setURL (atts.getValue("url"));

        // The url is read first, and an absent attribute sets the URL to null. Then the inherited
        // attributes are read.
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
