/*
 * Builds a Parameter from a param element: key and enabled come from its attributes, and its
 * character content is appended to the parameter's text.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

  /**
   * Builds and returns a Parameter object from input SAX events.
   *
   */
  public class ParameterSAX extends BasicSAXDelegate
  {
    protected Parameter m_Parameter;
    private String         m_Tag;

    public ParameterSAX()
    {
      this("param");
    }

    public ParameterSAX(String tag)
    {
      m_Tag = tag;
      setParameter (new Parameter());
    }

    public String getTag()
    {
      return m_Tag;
    }

    protected void setParameter( Parameter obj)
    {
      m_Parameter = obj;
    }

    public Object getObject()
    {
      return m_Parameter;
    }

    /**
     * While m_Delegate is non-null, text goes to it. Otherwise each chunk the parser delivers is
     * appended to the Parameter untrimmed, so the value keeps its whitespace.
     */
    public void characters( char ch[], int start, int length)
    throws SAXException
    {
      if ( m_Delegate != null)
        m_Delegate.characters(ch, start, length);
      else
        m_Parameter.addText( new String(ch, start, length));
    }

    protected void doStart( String localName, Attributes atts)
    {
      if ( !m_AttributesInitialized && localName.equals(m_Tag))
      {
        initAttributes(atts);
      }
      else
      {
        super.doStart( localName, atts);
      }
    }

    protected void initAttributes( Attributes atts)
    {
      // A missing key passes null to setKey, replacing the constructor's empty key with null.
      m_Parameter.setKey(atts.getValue("key"));
      String enabled = atts.getValue("enabled");
      // Only Yes gives TRUE; any other present value gives FALSE, and an absent attribute leaves
      // the flag null.
      if (enabled != null)
        m_Parameter.setEnabled("Yes".equals(enabled) ? Boolean.TRUE : Boolean.FALSE);

      super.initAttributes(atts);
    }

    protected void doEnd( String localName)
    {
      super.doEnd(localName);
    }

  }
