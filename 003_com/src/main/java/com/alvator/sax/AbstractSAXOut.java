/*
 * Streams an object graph as SAX events into a ContentHandler, writing the whole document inside
 * the constructor: startDocument, an optional prefix mapping, output of the root object, then
 * endDocument. output picks a bean or base outputter through the subclass's lookup methods, and
 * those outputters call back into startElement, characters and endElement. Every element uses the
 * one namespace URI and prefix given at construction. When indenting, ignorable whitespace goes
 * between elements, except inside elements marked xml:space="preserve".
 */
package com.alvator.sax;

import org.jdom2.Namespace;
import com.alvator.sax.util.EntityResolver;
import com.alvator.sax.util.LocalEntityResolver;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public abstract class AbstractSAXOut
  implements ISAXOut
  {
  public AbstractSAXOut(final ContentHandler ch,
                        final Object object,
                        final boolean isIndenting,
                        final Namespace ns)
    {
    m_IsIndenting = isIndenting;
    m_Namespace = ns;
    if (null != m_Namespace)
      {
      m_URI = m_Namespace.getURI();
      // The prefix includes the colon and is empty without a namespace or for a default namespace,
      // so "name" becomes either "p:name" or "name".
      m_Prefix = m_Namespace.getPrefix().isEmpty() ? "" : m_Namespace.getPrefix() + ":";
      }
    else
      {
      m_URI = "";
      m_Prefix = "";
      }
    m_EntityResolver = new LocalEntityResolver();
    m_ContentHandler = ch;
    // Because output runs here, the subclass's lookup methods and getLog are called before the
    // subclass's constructor body and field initializers have run. A SAXException stops the
    // sequence, so endDocument is then not sent, and is only logged.
    try
      {
      m_ContentHandler.startDocument();
      if (null != m_Namespace)
        startPrefixMapping(m_Namespace);
      
      output(object);
      if (null != m_Namespace)
        endPrefixMapping(m_Namespace);
      m_ContentHandler.endDocument();
      }
    catch (final SAXException ex)
      {
      processError("Main", ex);
      }
    }
  
  public void startPrefixMapping(final Namespace ns) throws SAXException
    {
    m_ContentHandler.startPrefixMapping(ns.getPrefix(), ns.getURI());
    }
  
  public void endPrefixMapping(final Namespace ns) throws SAXException
    {
    m_ContentHandler.endPrefixMapping(ns.getPrefix());
    }
  
  @Override
  public void startElement(final String name, final Attributes attrs)
    {
    try
      {
      // xml:space is read in the XML namespace; once preserve is seen, start counts nesting from
      // this element so indenting resumes after it closes.
      final String space = attrs.getValue(XML_URI, "space");
      if (null != space && space.equals("preserve"))
        m_Preserve = true;
      if (m_IsIndenting)
        start();
      m_ContentHandler.startElement(m_URI, name, m_Prefix + name, attrs); 
      }
    catch (final SAXException ex)
      {
      processError("startElement(" + name + ")", ex);
      }
    }
  
  @Override
  public void characters(final String s)
    {
    try
      {
      m_ContentHandler.characters(s.toCharArray(), 0, s.length());
      }
    catch (final SAXException ex)
      {
      processError("characters", ex);
      }
    }
  
  @Override
  public void endElement(final String name)
    {
    try
      {
      if (m_IsIndenting)
        end();
      m_ContentHandler.endElement(m_URI, name, m_Prefix + name);
      }
    catch (final SAXException ex)
      {
      processError("endElement(" + name + ")", ex);
      }
    }
  
  /**
   * Null objects, and objects for which no outputter is found, produce no events.
   */
  @Override
  public void output(final Object obj)
    {
    if (null == obj)
      return;
    
    if (obj instanceof IBean)
      {
      final IBean bean = (IBean) obj;
      final IBeanSAXOut out = lookupBeanOutputter(bean);
      if (null != out)
        out.output(this, bean);
      }
    else
      {
      final IBaseSAXOut out = lookupBaseOutputter(obj);
      if (null != out)
        out.output(this, obj);
      }
    }
  
  @Override
  public void output(final Object obj, final String tag)
    {
    if (null == obj)
      return;
    
    if (obj instanceof IBean)
      {
      final IBean bean = (IBean) obj;
      final IBeanSAXOut out = lookupBeanOutputter(bean);
      if (null != out)
        out.output(this, bean, tag);
      }
    else
      {
      final IBaseSAXOut out = lookupBaseOutputter(obj);
      if (null != out)
        out.output(this, obj, tag);
      }
    }
  
  @Override
  public void output(final Iterator<?> it)
    {
    // Each element goes through output(Object), so null elements are skipped.
    while (it.hasNext())
      {
      final Object obj = it.next();
      output(obj);
      }
    }
  
  @Override
  public EntityResolver getEntityResolver()
    {
    return m_EntityResolver;
    }
  
  @Override
  public void setObject(final String key, final Object obj)
    {
    m_EntityResolver.setObject(key, obj);
    }
  
  @Override
  public String getKey(final String key)
    {
    return m_EntityResolver.getKey(key);
    }
  
  @Override
  public ContentHandler getContentHandler()
    {
    return m_ContentHandler;
    }
  
  // let implementation specify the logger
  @Override
  public abstract Logger getLog();
  
  protected abstract IBeanSAXOut lookupBeanOutputter(final IBean bean);
  protected abstract IBaseSAXOut lookupBaseOutputter(final Object obj);
  
  /**
   * Before each element below the root, writes a newline and two spaces per level: a child at
   * depth 2 gets the line separator plus four spaces. Inside a preserved element only the preserve
   * depth changes and no whitespace is written.
   */
  private void start() throws SAXException
    {
    if (m_Preserve)
      m_PreserveDepth++;
    else
      {
      if (m_Depth > 0)
        {
        final StringBuffer sb = new StringBuffer();
        sb.append(NL);
        for (int i = 0; i < m_Depth; i++)
          sb.append(m_Indent);
        final String s = sb.toString();
        m_ContentHandler.ignorableWhitespace(s.toCharArray(), 0, s.length());
        }
      m_Depth++;
      }
    }
  
  /**
   * Decrements first, so the whitespace before an end tag is indented to the parent's level, and
   * the root's end tag at depth 0 gets none. Closing the element that started preserve brings the
   * preserve depth to 0 and ends it; m_Depth was untouched meanwhile, so it stays balanced.
   */
  private void end() throws SAXException
    {
    if (m_Preserve)
      {
      m_PreserveDepth--;
      if (0 == m_PreserveDepth)
        m_Preserve = false;
      }
    else
      {
      m_Depth--;
      if (m_Depth > 0)
        {
        final StringBuffer sb = new StringBuffer();
        sb.append(NL);
        for (int i = 0; i < m_Depth; i++)
          sb.append(m_Indent);
        final String s = sb.toString();
        m_ContentHandler.ignorableWhitespace(s.toCharArray(), 0, s.length());
        }
      }
    }
  
  /**
   * Errors are logged through the subclass's logger and not rethrown, so the caller carries on.
   */
  private void processError(final String where, final Throwable t)
    {
    getLog().error(where + " " + t.toString());
    }
  
  private final String m_Indent = "  ";
  private final boolean m_IsIndenting;
  private final LocalEntityResolver m_EntityResolver;
  
  private final ContentHandler m_ContentHandler;
  private final Namespace m_Namespace;
  private final String m_URI;
  private final String m_Prefix;
  
  private int m_Depth;
  
  private boolean m_Preserve;
  private int m_PreserveDepth;
  
  private static final String NL = System.getProperty("line.separator");
  
  private static final String XML_URI = "http://www.w3.org/XML/1998/namespace";
  }
