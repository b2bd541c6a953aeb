/*
 * Holds a map file's metadata, a version number and an optional location, and copies them into XML
 * attributes or into new instances.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

  /**
   * Container for the metadata of a MapFile.
   *
   */
  public class Metadata implements IBean
  {
    private static Logger m_Log = Logger.getLogger(Metadata.class);
    protected boolean    m_IsLoaded;
    /**
     * Stays 0 when never set; MetadataSAX also leaves 0 when the version attribute cannot be
     * parsed.
     */
    protected int          m_Version;
    protected String     m_Location;

    protected static void logError( String msg)
    {
      m_Log.error(msg);
    }

    protected static void logError( String msg, Throwable t)
    {
      m_Log.error(msg, t);
    }

    protected static void logInfo( String msg)
    {
      m_Log.info(msg);
    }

    public static boolean isHidden( String methodName)
    {
      return false;
    }

    public String getTagName()
    {
      return "metadata";
    }

    public void loaded()
    {
      m_IsLoaded = true;
    }

    public void dispose()
    {
    }

    public void copyAttrs( Element out)
    {
      // The version is written on every call, 0 included, while the location is written only when
      // set.
      out.setAttribute("version", Integer.toString(m_Version));

      if (m_Location != null)
        out.setAttribute("location", m_Location);
    }

    /**
     * newInstance needs an accessible no-argument constructor on the runtime class, and failures
     * surface as the declared exceptions. Only version and location are copied; m_IsLoaded is not.
     */
    public Object shallowCopy()
    throws InstantiationException, IllegalAccessException
    {
      Metadata copy = (Metadata) this.getClass().newInstance();
      copy.m_Version = m_Version;
      copy.m_Location = m_Location;
      return copy;
    }

    public int getVersion()
    {
      return m_Version;
    }

    public void setVersion( int version)
    {
      m_Version = version;
    }

    public String getLocation()
    {
      return m_Location;
    }

    public void setLocation( String location)
    {
      m_Location = location;
    }

    /**
     * Always builds a plain Metadata, unlike shallowCopy, which keeps the runtime class; copyInto
     * sets the same two fields.
     */
    public Metadata deepCopy()
    {
      Metadata copy = new Metadata();
      copyInto(copy);
      return copy;
    }

    protected void copyInto( Metadata copy)
    {
      copy.m_Version = m_Version;
      copy.m_Location = m_Location;
    }
  }
