/*
 * Routes SAX events for a subtree to a nested delegate: doStart lets a subclass set m_Delegate for
 * an element, which then receives every event until that element closes, when doEnd runs and the
 * delegate is dropped. m_Count tracks how deep the parser is inside the delegated subtree.
 */
package com.alvator.sax;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BasicSAXDelegate
  extends DefaultHandler
  implements SAXDelegate
  {
  public abstract Object getObject();
  
  protected void initAttributes(final Attributes atts)
    {
    m_AttributesInitialized = true;
    }
  
  @Override
  public void startElement(final String namespaceURI,
                           String localName,
                           final String qName,
                           final Attributes atts)
    throws SAXException
    {
    // The local name is taken from the part of qName after the colon, replacing the parser's
    // value.
    final int idx = qName.indexOf(":");
    
    if (idx >= 0)
      localName = qName.substring(idx + 1);
    else
      localName = qName;
    
    if (null != m_Delegate)
      {
      m_Count++;
      m_Delegate.startElement(namespaceURI, localName, qName, atts);
      }
    else
      {
      doStart(localName, atts);
      if (null != m_Delegate)
        {
        m_Delegate.startElement(namespaceURI, localName, qName, atts);
        m_Count = 1;
        }
      }
    }
  
  protected void doStart(final String localName, final Attributes atts)
    {
    }
  
  @Override
  public void endElement(final String namespaceURI,
                         String localName,
                         final String qName)
    throws SAXException
    {
    final int idx = qName.indexOf(":");
    
    if (idx >= 0)
      localName = qName.substring(idx + 1);
    else
      localName = qName;
    
    // The delegate never receives the end of the element that opened it; that close runs doEnd
    // instead. With no delegate active, ends are ignored and doEnd is not called.
    if (m_Count > 1)
      {
      m_Delegate.endElement(namespaceURI, localName, qName);
      m_Count--;
      }
    else if (1 == m_Count)
      {
      doEnd(localName);
      m_Delegate = null;
      m_Count = 0;
      }
    }
  
  protected void doEnd(final String localName)
    {
    }
  
  @Override
  public void characters(final char[] ch, final int start, final int length)
    throws SAXException
    {
    if (null != m_Delegate)
      m_Delegate.characters(ch, start, length);
    }
  
  /**
   * Returns 0 both for a missing attribute and, with a warning, for one that is not an integer.
   */
  protected static int getInt(final Attributes atts, final String name)
    {
    final String s = atts.getValue(name);
    if (null != s)
      {
      try
        {
        return Integer.parseInt(s);
        }
      catch (final NumberFormatException ex)
        {
        m_Log.warn("Can't read attribute " + name + " : " + s);
        }
      }
    return 0;
    } 
  
  protected SAXDelegate m_Delegate;
  protected int m_Count;
  
  protected boolean m_AttributesInitialized;
  
  protected static final Logger m_Log = Logger.getLogger(BasicSAXDelegate.class);
  }
