/*
 * Streams an XML source through a SAX parser and turns each subtree whose element path matches the
 * substituted root path into a small JDOM document. The inner Handler keeps a stack of open local
 * names. When the joined path equals the root path, it starts a JDOM SAXHandler and forwards
 * events until that element closes, then hands the finished document to processDocument. Prefix
 * mappings are mirrored into a shared IncrementalNamespaceContext so the column processor sees the
 * prefixes in scope. Rows come back through processRecord, which wraps them as DataRecords for the
 * listener.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;
import org.jaxen.JaxenException;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.sax.SAXHandler;
import com.alvator.util.StrBuffer;
import com.alvator.util.URLLoader;

import java.io.IOException;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HugeProcessor
implements IProcessor
  {
  public HugeProcessor(XMLDataSource src,PushContext cxt,DataListener dl)
    {
    m_DataSource = src;
    m_Context = cxt;
    m_DataListener = dl;

    // Resolved once per processor. Matching is exact string equality against a slash-joined path
    // of local names such as "/orders/order", so a root path with prefixes, predicates or
    // wildcards never matches.
    m_RootXPath = m_Context.substitute(m_DataSource.m_RootXPath);
    m_Columns = m_DataSource.m_Columns;
    m_Schema = m_DataSource.m_Schema;
    }

  public void run()
    throws DataException
    {
    try
      {
      // Created per run and given the same namespace context the handler fills, so lookups during
      // evaluation reflect the mappings open at that moment.
      m_ColProcessor = new HugeColProcessor(m_Context,m_DataSource,0);
      m_ColProcessor.setNamespaceContext(m_NamespaceContext);

      SAXParserFactory spf = SAXParserFactory.newInstance(); 
      spf.setNamespaceAware(true); 
      spf.setValidating(false); 
      // Do not resolve external entities
      spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
  
      SAXParser sp = spf.newSAXParser();

      // The URL goes through context substitution before opening, and the system id lets the
      // parser resolve relative references against it.
      String url = m_Context.substitute(m_DataSource.getURL());
      InputSource src = new InputSource(URLLoader.getInputStream(url));
      src.setSystemId(url);

      // startData comes before parsing and endData sits in a finally block, so the listener sees
      // the end even when parsing throws.
      m_DataListener.startData(m_DataSource);
      try { sp.parse(src,new Handler()); }
      finally { m_DataListener.endData(m_DataSource); }
      }
    catch (IOException ex)
      { throw new DataException("Error reading XML: " + ex,ex); } 
    catch (JaxenException ex)
      { throw new DataException("Error in XPath: " + ex,ex); } 
    catch (ParserConfigurationException ex)
      { throw new DataException("Error in parser configuration: " + ex,ex); }
    catch (SAXException ex)
      { throw new DataException("Error reading XML: " + ex,ex); }
    }

  /**
   * Allocates a fresh row buffer sized to the column count for each matched subtree, then hands it
   * and the subtree root to the column processor, which reports rows back via processRecord.
   */
  protected void processDocument(Document doc)
    throws DataException,
           JaxenException
    {
    Element root = doc.getRootElement();

    Object[] obj = new Object[m_Columns.length];
    m_ColProcessor.prepare(this,root,obj);
    }

  /**
   * Copies the buffer so the record keeps its values even if the caller later overwrites obj for
   * another row.
   */
  public void processRecord(Object[] obj)
    throws DataException
    {
    Object[] data = new Object[obj.length];
    System.arraycopy(obj,0,data,0,data.length);
    
    DataRecord rec = new DataRecord(m_Schema,data);
    m_DataListener.processRecord(rec);
    }

  /**
   * Builds a new root with the same name and namespace holding a clone of the element's content;
   * attributes are not content in JDOM, so they are not carried over.
   */
  protected Document buildDocument(Element e)
    {
    Element root = new Element(e.getName(),e.getNamespace());
    root.setContent(e.cloneContent());
    return new Document(root);
    }

  /**
   * For an element, getText gives only its direct text children; any other content gives its
   * getValue.
   */
  protected String contentText(Content c)
    {
    if (c instanceof Element) return ((Element)c).getText();
    return c.getValue();
    }

  private XMLDataSource m_DataSource;
  private PushContext m_Context;
  private DataListener m_DataListener;
  private String m_RootXPath;
  private DataSchema m_Schema;
  private XMLDataSource.Column[] m_Columns;
  private HugeColProcessor m_ColProcessor;

  /**
   * Written by the handler as prefix mappings open and close, read by the column processor during
   * evaluation.
   */
  private IncrementalNamespaceContext m_NamespaceContext = new IncrementalNamespaceContext();

  private class Handler
  extends DefaultHandler
    {
    public Handler()
      {
      }

    public void startDocument() throws SAXException {}

    /**
     * Recorded even outside a matched subtree, so prefixes declared on ancestors stay resolvable;
     * forwarded to the builder only while one is active.
     */
    public void startPrefixMapping(String prefix,String uri)
      throws SAXException
      {
      m_NamespaceContext.add(prefix,uri);
      if (m_SAXHandler != null) m_SAXHandler.startPrefixMapping(prefix,uri);
      }

    public void startElement(String uri,String localName,String qName,Attributes attributes)
      throws SAXException
      {
      // Pushed before the path check so the current element is part of the path being compared.
      m_ElementStack.push(localName);

      if (m_SAXHandler == null)
        {
        String path = buildPath();
        if (path.equals(m_RootXPath))
          {
          // Stack size including the matched element; for root "/a/b", at <b> the stack is [a,b]
          // and the marker is 2.
          m_DepthMarker = m_ElementStack.size();

          // A new builder is made only when none is active, so an element with the same path
          // nested inside a match is captured as content, not matched again.
          m_SAXHandler = new SAXHandler();
          m_SAXHandler.startDocument();
          }
        }

      if (m_SAXHandler != null)
        {
        m_SAXHandler.startElement(uri,localName,qName,attributes);
        }
      }

    public void characters(char[] ch,int start,int length)
      throws SAXException
      {
      if (m_SAXHandler != null) m_SAXHandler.characters(ch,start,length);
      }

    public void ignorableWhitespace(char[] ch,int start,int length)
      throws SAXException
      {
      if (m_SAXHandler != null) m_SAXHandler.ignorableWhitespace(ch,start,length);
      }

    public void endElement(String uri,String localName,String qName)
      throws SAXException
      {
      m_ElementStack.pop();

      if (m_SAXHandler != null)
        {
        m_SAXHandler.endElement(uri,localName,qName);

        // After the pop, the size drops below the marker only when the matched element itself
        // closes; with marker 2, closing <b> leaves size 1.
        if (m_DepthMarker > m_ElementStack.size())
          {
          m_SAXHandler.endDocument();
          // SAX callbacks may only throw SAXException, so failures are wrapped here, and run turns
          // them back into DataException.
          try { processDocument(m_SAXHandler.getDocument()); }
          catch (DataException ex) { throw new SAXException(ex); }
          catch (JaxenException ex) { throw new SAXException(ex); }

          // Resetting lets a later sibling with the same path start a fresh document.
          m_SAXHandler = null;
          m_DepthMarker = 0;
          }
        }
      }

    /**
     * Forwarded before removal so the builder still sees the mapping; remove then pops only the
     * latest URI for the prefix.
     */
    public void endPrefixMapping(String prefix)
      throws SAXException
      {
      if (m_SAXHandler != null) m_SAXHandler.endPrefixMapping(prefix);
      m_NamespaceContext.remove(prefix);
      }

    public void endDocument() throws SAXException {}

    /**
     * Stack iterates from bottom to top, so the outermost name comes first: [a,b] gives "/a/b"; an
     * empty stack gives "".
     */
    private String buildPath()
      {
      StrBuffer sb = new StrBuffer();
      Iterator<String> it = m_ElementStack.iterator();
      while (it.hasNext())
        {
        sb.append('/');
        sb.append(it.next());
        }
      return sb.toString();
      }

    private Stack<String> m_ElementStack = new Stack<String>();
    private int m_DepthMarker;
    private SAXHandler m_SAXHandler;
    }
  }
