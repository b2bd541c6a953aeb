/*
 * Holds a map title: its text, a location that defaults to "None", and a Font created with the
 * title. Text grows through addText as TitleSAX passes in character chunks, or is replaced by
 * setText. loaded and dispose pass down to the font. deepCopy duplicates the font, while
 * shallowCopy copies only the location onto a fresh instance of the runtime class, whose
 * constructor supplies a new font and empty text.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

public class Title
	implements IBean
{
    private static Logger m_Log = Logger.getLogger(Title.class);
    protected boolean m_IsLoaded;

    protected static void logError (String msg) {
	m_Log.error(msg);
    }

    protected static void logError (String msg, Throwable t) {
	m_Log.error(msg, t);
    }

    protected static void logInfo (String msg) {
	m_Log.info(msg);
    }
    protected Font m_Font;
    protected String m_Location;
    
    public static boolean isHidden (String methodName) {
	return false;
    }

    /**
     * These defaults hold only for objects built here; setters and parsing can still store a null
     * location or font.
     */
    public Title () {
	m_Location = "None";
	
	m_Font = new Font();
    }
    
    public String getTagName () {
	return "title";
    }
    

    public void loaded () {
	m_IsLoaded = true;
	if (m_Font != null)
	    m_Font.loaded();
    }

    /**
     * After dispose the font is null, so later calls to loaded and copyInto skip it.
     */
    public void dispose () {
	if (m_Font != null) {
	    if (m_Font != null)
		m_Font.dispose();
	    m_Font = null;
	}
    }

    /**
     * Only the location is written; font and text are not attributes and are written by
     * TitleSAXOut instead.
     */
    public void copyAttrs (Element out) {
	if (m_Location != null)
	    out.setAttribute("location", m_Location);
    }

    public Object shallowCopy ()
	throws InstantiationException, IllegalAccessException
    {
        Title ob = (Title)getClass().newInstance();
	ob.m_Location = m_Location;
        return ob;
    }

    
    
    public Font getFont () {
	return m_Font;
    }
    public void setFont (Font font) {
        m_Font = font;
    }

    public String getLocation () {
	return m_Location;
    }
    public void setLocation (String location) {
        m_Location = location;
    }
    
    
    /**
     * Appends because a SAX parser may split one text node across several characters calls: "Map"
     * then " Title" gives "Map Title". The null branch covers text that was set to null earlier.
     */
    public void addText (String txt) {
	if (m_Text == null)
	    m_Text = txt;
	else
	    m_Text = m_Text + txt;
    }

    public void setText (String txt) {
	m_Text = txt;
    }

    public String getText () {
	return m_Text;
    }
    
    
    public Title deepCopy () {
	Title ob = new Title();
	copyInto(ob);
	return ob;
    }

    /**
     * The font is deep-copied so the two titles do not share it. If this font is null, the target
     * keeps the new Font its constructor made.
     */
    protected void copyInto (Title ob) {
	ob.m_Location = m_Location;
	if (m_Font != null)
	    ob.m_Font = m_Font.deepCopy();
	ob.m_Text = m_Text;
    }


    /**
     * Starts empty rather than null, so TitleSAXOut writes empty text when none was parsed.
     */
    protected String m_Text = "";
}
