/*
 * Holds one named parameter: a key, an optional enabled flag and a text value, with ordering by
 * key through compareTo and copying into XML attributes and new instances. m_Text is assigned by
 * its initializer before any constructor body runs, so both constructors start from empty text.
 * The no-argument constructor also sets an empty key.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import org.apache.log4j.Logger;

  /**
   * Encapsulates a mapping parameter.
   *
   */
  public class Parameter implements IBean, Comparable
  {
    private static Logger m_Log = Logger.getLogger(Parameter.class);
    protected boolean    m_IsLoaded;
    protected String     m_Key;
    /**
     * Has three states: null means the flag was never given, and copyAttrs and ParameterSAXOut
     * then omit the enabled attribute.
     */
    protected Boolean    m_Enabled;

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

    public Parameter()
    {
      m_Key = "";
    }

    public String getTagName()
    {
      return "param";
    }

    public void loaded()
    {
      m_IsLoaded = true;
    }

    public void dispose()
    {
    }

    /**
     * Writes key and enabled only; the text value is not placed in any attribute.
     */
    public void copyAttrs( Element out)
    {
      if (m_Key != null)
        out.setAttribute("key", m_Key);
      if (m_Enabled != null)
        out.setAttribute("enabled", m_Enabled.booleanValue() ? "Yes" : "No");
    }

    public Object shallowCopy()
    throws InstantiationException, IllegalAccessException
    {
      // Text is not copied here, so the new instance keeps the empty text from the field
      // initializer; deepCopy does copy it.
      Parameter copy = (Parameter) this.getClass().newInstance();
      copy.m_Key = m_Key;
      copy.m_Enabled = m_Enabled;
      return copy;
    }

    /**
     * Instantiate a Parameter object.
     */
    public Parameter(String key, String value)
    {
      // The key is stored as given, without the trimming that setKey applies.
      m_Key = key;
      m_Text = value;
    }

    /**
     * Return the value of this Parameter
     */
    public String getValue()
    {
      return m_Text;
    }

    /**
     * Sets the value of this Parameter
     *
     * @param value String representation of value
     */
    public void setValue( String value)
    {
      m_Text = value;
    }

    /**
     * Method for implementing Comparable
     */
    public int compareTo(Object o)
    {
      // Orders parameters by key using String comparison, so keys b against a give a positive
      // result. Any object that is not a Parameter sorts before this one.
      if (o instanceof Parameter)
      {
        return m_Key.compareTo(((Parameter)o).m_Key);
      }
      else
      {
        return 1;       // this comes after o
      }
    }

    /*-- Setters/Getters --*/
    /**
     * Return the key for this Parameter.
     */
    public String getKey()
    {
      return m_Key;
    }

    /**
     * Set the key for this Parameter
     */
    public void setKey(String key)
    {
      // Surrounding whitespace is trimmed, so a key of " zoom " is stored as zoom; null stays
      // null.
      m_Key = key;
      if ( m_Key != null)
        m_Key = m_Key.trim();
    }

    public Boolean isEnabled()
    {
      return m_Enabled;
    }

    public void setEnabled( Boolean enabled)
    {
      m_Enabled = enabled;
    }

    /**
     * Used by the XML framework to set value.
     *
     * @param txt parameter's value
     */
    public void addText( String txt)
    {
      // Appends because SAX may deliver one text node in several characters calls. The null branch
      // matters only after setText or setValue stored null, since the field starts empty.
      if ( m_Text == null)
        m_Text = txt;
      else
        m_Text += txt;
    }

    public void setText( String txt)
    {
      m_Text = txt;
    }

    public String getText()
    {
      return m_Text;
    }
    protected String      m_Text = "";
    /*---------------------------*/

    public Parameter deepCopy()
    {
      Parameter copy = new Parameter();
      copyInto(copy);
      return copy;
    }

    protected void copyInto( Parameter copy)
    {
      copy.m_Key = m_Key;
      copy.m_Enabled = m_Enabled;
      copy.m_Text = m_Text;
    }

  }
