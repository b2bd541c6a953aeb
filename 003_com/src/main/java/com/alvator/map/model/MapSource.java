package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

  /**
   * A base class that all other concrete MapSource objects
   * inherit from.
   *
   */
  abstract public class MapSource implements IBean
  {
    private static Logger m_Log = Logger.getLogger(MapSource.class);
    protected boolean    m_IsLoaded;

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

    /**
     * Returns false for every method name.
     */
    public static boolean isHidden( String methodName)
    {
      return false;
    }

    public String getTagName()
    {
      return "mapsource";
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
    }

    /**
     * This creates a new instance of the runtime class through its no-argument constructor and
     * copies no state. A subclass without an accessible no-argument constructor makes this throw.
     */
    public Object shallowCopy()
    throws InstantiationException, IllegalAccessException
    {
      MapSource copy = (MapSource) getClass().newInstance();
      return copy;
    }

    /**
     * Returns the configuration string of this map source.
     *
     * @return the configuration string
     */
    public abstract String getConfig();

    /**
     * Sets the configuration for this map source.
     *
     * @param config the string to set the properties to.
     */
    public abstract void setConfig( String config);

    /**
     * Return a deep copy of this MapSource
     */
    public abstract MapSource deepCopy();
    protected void copyInto( MapSource copy)
    {
      // No properties in top level class
    }

  }
