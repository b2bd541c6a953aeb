package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

/**
	This is the FontSAX class. It is responsible for reading
	Font objects from XML and the SAX event stream.
	@see Font
	@see FontSAXOut
*/
public  class FontSAX extends BasicSAXDelegate {
    protected Font m_Font;


    /**
     * Identifies the XML tag associated with this delegate.
     */
    private String m_Tag;

    /**
     *  Initialize a new instance of FontSAX with the default XML tag.
     */
    public FontSAX() {
        this("font");
    }

    /**
     *	Initialize a new instance of FontSAX with a specific XML tag.
     */
    public FontSAX(String tag) {
        m_Tag = tag;
        setFont(new Font());
    }

    /**
     *	Return the tag that this instance of FontSAX was associated with.
     */
    public String getTag() {
        return m_Tag;
    }

    /**
     * Unlike the map-source readers, there is no superclass bean to keep in step.
     */
    protected void setFont(Font obj) {
        m_Font = obj;
    }

    /**
     *	Returns the object associated with this instance of FontSAX.
     */
    public Object getObject() {
        return m_Font;
    }

    /**
     *	Overrides behavior of the doStart method.
     *	Overridden to conditionally call the initAttributes method.
     */
    protected void doStart(String localName,Attributes atts) {
        // Only the first start tag equal to m_Tag, before attributes are initialised, is read as
        // this font. Others go to the base delegate.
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
        // Family and colour are set even when absent, which replaces the constructor defaults with
        // null.
        String value;
        // Obtain the attributes associated with this entity
        m_Font.setFamily( atts.getValue("font-family" ));

        value = atts.getValue("font-bold" );
        if (value != null) {
            // Only the exact string "Yes" is true, so "yes" or "true" read as false. An absent
            // attribute keeps the current value.
            m_Font.setBold( "Yes".equals( value));
        }

        value = atts.getValue("font-italic" );
        if (value != null) {
            m_Font.setItalic( "Yes".equals( value));
        }

        m_Font.setColor( atts.getValue("font-color" ));

        value = atts.getValue("font-size" );
        if (value != null) {
            // Stays 0 if the text is neither an integer nor an integer followed by "pt". Such
            // input sets size 0.
            int i = 0;
            try {
                i = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                // sizes given with a "pt" suffix are scaled by 20
                if (value.endsWith("pt")) {
                    // For example, "14pt" or "14 pt" gives 14, which is stored as 280.
                    value = value.substring(0,value.length()-2).trim();
                    try {
                        i = Integer.parseInt(value)*20;
                    } catch (NumberFormatException ex2) {
                        // Only the "pt" branch logs. Other text that cannot be parsed falls
                        // through silently with size 0.
                        m_Log.error("Can't process Size : " + atts.getValue("font-size"));
                    }
                }
            }
            m_Font.setSize(i);
        }
        // The base delegate runs after the font fields are set.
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
