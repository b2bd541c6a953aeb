/*
 * Holds security settings for a map model bean: encryption, password, read-only and hide-internals
 * flags, and a name. SecuritySAX fills them through the setters while parsing. copyAttrs writes
 * them onto a JDOM element, using "Yes"/"No" for the booleans and leaving out null strings.
 * shallowCopy and deepCopy both copy the same five fields; the first builds the runtime class by
 * reflection, the second builds a plain Security and calls copyInto.
 */
package com.alvator.map.model;

import com.alvator.arch.ISecurity;
import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

public class Security
	implements IBean, ISecurity
{
    private static Logger m_Log = Logger.getLogger(Security.class);
    /**
     * Set by loaded() and never cleared here; neither copy method carries it over, so copies start
     * with false.
     */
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
    protected boolean m_Encrypted;
    protected String m_Password;
    protected boolean m_ReadOnly;
    protected boolean m_HideInternals;
    protected String m_Name;
    
    /**
     * Always false, so no accessor of this bean is reported as hidden.
     */
    public static boolean isHidden (String methodName) {
	return false;
    }
    
    public String getTagName () {
	return "security";
    }
    

    public void loaded () {
	m_IsLoaded = true;
    }

    public void dispose () {
    }

    /**
     * Booleans are always written, as "Yes" or "No". Password and name are written only when
     * non-null, so a null value leaves any attribute already on the element untouched.
     */
    public void copyAttrs (Element out) {
	out.setAttribute("encrypted", m_Encrypted ? "Yes" : "No");
	if (m_Password != null)
	    out.setAttribute("password", m_Password);
	out.setAttribute("read-only", m_ReadOnly ? "Yes" : "No");
	out.setAttribute("hide-internals", m_HideInternals ? "Yes" : "No");
	if (m_Name != null)
	    out.setAttribute("name", m_Name);
    }

    /**
     * getClass().newInstance() gives a subclass an instance of its own type. That needs an
     * accessible no-argument constructor; otherwise the reflection exceptions propagate to the
     * caller.
     */
    public Object shallowCopy ()
	throws InstantiationException, IllegalAccessException
    {
        Security ob = (Security)getClass().newInstance();
	ob.m_Encrypted = m_Encrypted;
	ob.m_Password = m_Password;
	ob.m_ReadOnly = m_ReadOnly;
	ob.m_HideInternals = m_HideInternals;
	ob.m_Name = m_Name;
        return ob;
    }

    
    
    public boolean isEncrypted () {
	return m_Encrypted;
    }
    public void setEncrypted (boolean encrypted) {
        m_Encrypted = encrypted;
    }
    public String getPassword () {
	return m_Password;
    }
    public void setPassword (String password) {
        m_Password = password;
    }
    public boolean isReadOnly () {
	return m_ReadOnly;
    }
    public void setReadOnly (boolean readOnly) {
        m_ReadOnly = readOnly;
    }
    public boolean isHideInternals () {
	return m_HideInternals;
    }
    public void setHideInternals (boolean hideInternals) {
        m_HideInternals = hideInternals;
    }
    public String getName () {
	return m_Name;
    }
    public void setName (String name) {
        m_Name = name;
    }
    
    /**
     * Always builds a base Security, unlike shallowCopy, so a subclass keeps its extra state only
     * if it overrides this.
     */
    public Security deepCopy () {
	Security ob = new Security();
	copyInto(ob);
	return ob;
    }

    protected void copyInto (Security ob) {
	ob.m_Encrypted = m_Encrypted;
	ob.m_Password = m_Password;
	ob.m_ReadOnly = m_ReadOnly;
	ob.m_HideInternals = m_HideInternals;
	ob.m_Name = m_Name;
    }


}
