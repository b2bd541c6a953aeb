/*
 * A map source backed by a shapefile, holding its .shp location in m_SHP on top of the MapSource
 * state. getConfig/setConfig and getSHP/setSHP read and write that same field. Attribute export,
 * shallowCopy and copyInto each handle m_SHP and also call MapSource, so the inherited state comes
 * along.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;
import com.alvator.util.FileUtil;

public class Shapefile
	extends MapSource
	implements IBean
{
    public static boolean isHidden (String methodName) {
	return false;
    }

    public String getTagName () {
	return "shapefile";
    }

    public void loaded () {
	super.loaded();
    }

    public void dispose () {
    }

    /**
     * shp-url is written only when set, and before the MapSource attributes.
     */
    public void copyAttrs (Element out) {
	if (m_SHP != null)
	    out.setAttribute("shp-url", m_SHP);
	super.copyAttrs(out);
    }

    /**
     * The cast relies on super.shallowCopy returning a Shapefile; anything else throws
     * ClassCastException.
     */
    public Object shallowCopy ()
	throws InstantiationException, IllegalAccessException
    {
        Shapefile ob = (Shapefile)super.shallowCopy();
	ob.m_SHP = m_SHP;
        return ob;
    }

    

    public String getConfig () {
	return m_SHP;
    }
    public void setConfig (String config) {
        m_SHP = config;
    }
    
    /**
     * The DBF location is derived from m_SHP (already a "repository:" URL), with its extension set
     * to ".dbf". A null m_SHP gives null.
     */
    public String getDBF () {
	if (m_SHP == null)
	    return null;

	return FileUtil.setExtension(m_SHP, ".dbf");
    }
    public String getSHP () {
	return m_SHP;
    }
    public void setSHP (String shp) {
        m_SHP = shp;
    }
    
    /**
     * Builds a plain Shapefile. copyInto calls the MapSource copyInto first, so inherited fields
     * are filled before m_SHP.
     */
    public Shapefile deepCopy () {
	Shapefile ob = new Shapefile();
	copyInto(ob);
	return ob;
    }

    protected void copyInto (Shapefile ob) {
        super.copyInto(ob);
	ob.m_SHP = m_SHP;
    }


    /**
     * Null when no shp-url was given; getDBF then returns null as well.
     */
    protected String m_SHP;
}
