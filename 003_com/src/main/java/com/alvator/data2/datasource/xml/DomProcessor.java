/*
 * Reads a document for an XML data source and streams its rows to a DataListener. run loads the
 * document from inline text or from a URL, selects the root nodes with the root XPath, and drives
 * the column chain once per root node. The chain calls back processRecord with its shared value
 * array, and this class wraps a copy of that array in a DataRecord. Plain XML, HTML and EDIFACT
 * inputs all end as a W3C DOM document before any XPath is applied.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;
import com.alvator.edifact.Parser;
import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.jdom2.input.sax.SAXHandler;
import org.jdom2.output.DOMOutputter;
import com.alvator.util.StringUtil;
import com.alvator.util.URLLoader;
import com.alvator.xml.DefaultNamespaceStripper;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Acts as the sink for the column chain; the chain calls its processRecord once per finished row.
 */
public class DomProcessor implements IProcessor
{
    private XMLDataSource           m_DataSource;
    private PushContext             m_Context;
    private DataListener            m_DataListener;
    private String                  m_RootXPath;
    private DataSchema              m_Schema;
    private XMLDataSource.Column [] m_Columns;
    /**
     * Inline document text; when set and non-empty it is used instead of the data source URL.
     */
    private String                  m_XML;

    public DomProcessor(XMLDataSource src, PushContext cxt, DataListener dl)
    {
        m_DataSource    = src;
        m_Context       = cxt;
        m_DataListener  = dl;
        // The root path has placeholders substituted here and again in run.
        m_RootXPath     = m_Context.substitute(m_DataSource.m_RootXPath);
        m_Columns       = m_DataSource.m_Columns;
        m_Schema        = m_DataSource.m_Schema;
    }

    /**
     * Must be called before run to take effect; null or empty text makes loadDocument fall back to
     * the URL.
     */
    public void setXML(String xml)
    {
        m_XML       = xml;
    }

    /**
     * Listeners always get a matching startData/endData pair, even when a row fails. The pair is
     * also sent when there are no columns, with no rows between.
     */
    public void run() throws DataException
    {
        try
        {
            if (m_DataSource.getColumnCount() > 0)
            {
                String          passinValue = m_Context.substitute(m_RootXPath);
                m_Log.debug("root path: " + passinValue);
                XPath           rootXPath   = new DOMXPath(passinValue);
                String          url         = m_DataSource.getURL();

                Document        doc         = loadDocument();

                ColProcessor    cp          = new ColProcessor(m_Context, m_DataSource, 0);
                // Prefixes are resolved against the loaded document's root element. One context
                // serves both the root XPath and every column XPath.
                ElxNamespaceContext namespaceContext = new ElxNamespaceContext(doc.getDocumentElement());
                rootXPath.setNamespaceContext(namespaceContext);
                cp.setNamespaceContext(namespaceContext);
                List l = rootXPath.selectNodes(doc);
                Iterator it = l.iterator();

                m_Log.debug("startData: " + url);
                // startData is sent only after the document has loaded and the root path has been
                // evaluated, so a load failure produces no start/end pair.
                m_DataListener.startData(m_DataSource);

                try
                {
                    // One value array is shared by all rows of the run; each row's values are
                    // copied out in processRecord.
                    Object[] obj = new Object[m_Columns.length];
                    while (it.hasNext())
                    {
                        Node n = (Node) it.next();
                        // Each selected root node can yield zero or more records, depending on
                        // GROUP-merged columns.
                        cp.prepare(this, n, obj);
                    }
                }
                finally
                {
                    m_Log.debug("endData: " + url);
                    m_DataListener.endData(m_DataSource);
                }
            }
            else
            {
                try
                {
                    m_DataListener.startData(m_DataSource);
                }
                finally
                {
                    m_DataListener.endData(m_DataSource);
                }
            }
        }
        catch (JaxenException ex)
        {
            m_Log.error("Error configuring XPaths: " + ex.toString(), ex);
            throw new DataException("Error configuring XPaths: " + ex.toString(), ex);
        }
    }

    /**
     * The copy is needed because the chain keeps overwriting the same array for the next row.
     */
    public void processRecord(Object[] obj) throws DataException
    {
        Object []   data = new Object[obj.length];
        System.arraycopy(obj, 0, data, 0, data.length);
        DataRecord  rec  = new DataRecord(m_Schema, data);
        m_DataListener.processRecord(rec);
    }

    /**
     * Inline text takes priority over the URL. Within each source, HTML and EDIFACT parsing are
     * checked before plain XML, and every branch returns a W3C DOM Document.
     */
    protected Document loadDocument() throws DataException
    {
        try
        {
            DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            dbf.setNamespaceAware(true);
            try
            {
                // These features apply only to the DOM parser used for plain XML, not to the HTML
                // or EDIFACT paths.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException ex)
            {
                m_Log.debug("External entity features not supported: " + ex);
            }

            if (StringUtil.notEmpty(m_XML))
            {
                if (m_DataSource.isHTML())
                {
                    // HTML is parsed into JDOM with default namespaces stripped, so column XPaths
                    // can match elements without a prefix, and the result is then converted to
                    // DOM.
                    XMLReader        parser = newHTMLParser();
                    SAXHandler       sh     = new SAXHandler();
                    parser.setContentHandler(new DefaultNamespaceStripper(sh));
                    parser.parse(new InputSource(new StringReader(m_XML)));

                    DOMOutputter        out = new DOMOutputter();
                    return out.output(sh.getDocument());
                }
                else if (m_DataSource.isEDIFACT())
                {
                    Parser          parser = new Parser(new StringReader(m_XML));
                    DOMOutputter    out    = new DOMOutputter();

                    return out.output(parser.getDocument());
                }
                else
                {
                    DocumentBuilder         db  = dbf.newDocumentBuilder();
                    return db.parse(new InputSource(new StringReader(m_XML)));
                }
            }
            else
            {
                // Placeholders in the URL are substituted before loading, so the cache key below
                // is the substituted URL.
                String      url     = m_Context.substitute(m_DataSource.getURL());
                InputSource src     = new InputSource(URLLoader.getInputStream(url));
                try
                {
                    // Setting the system id lets the parser resolve relative references against
                    // the source URL.
                    src.setSystemId(url);

                    if (m_DataSource.isHTML())
                    {
                        XMLReader        parser = newHTMLParser();
                        SAXHandler       sh     = new SAXHandler();
                        parser.setContentHandler(new DefaultNamespaceStripper(sh));
                        parser.parse(src);

                        DOMOutputter        out = new DOMOutputter();
                        return out.output(sh.getDocument());
                    }
                    else if (m_DataSource.isEDIFACT())
                    {
                        Parser          parser = new Parser(src.getByteStream());
                        DOMOutputter    out    = new DOMOutputter();

                        return out.output(parser.getDocument());
                    }
                    else
                    {
                        // Only plain XML from a URL checks this thread's DocumentCache, and the
                        // stream has already been opened at that point.
                        Document    cached  = DocumentCache.lookup(url);
                        if (cached != null)
                            return cached;

                        m_Log.debug("Loading document: " + url);
                        DocumentBuilder         db  = dbf.newDocumentBuilder();

                        Document ret = db.parse(src);
                        m_Log.debug("Loading complete: " + url);

                        return ret;
                    }
                }
                finally
                {
                    // The stream opened from the URL is closed on every exit path, including a
                    // cache hit and a parse error.
                    if (src.getByteStream() != null)
                        src.getByteStream().close();
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure here, including a missing HTML parser, surfaces as DataException.
            m_Log.error("LoadDocument error: " + ex.toString(), ex);
            throw new DataException("LoadDocument error: " + ex.toString(), ex);
        }
    }

    /**
     * The HTML parser is loaded by name through the context class loader, so that library is
     * needed only when HTML sources are read; any failure is reported as ClassNotFoundException.
     */
    private static XMLReader newHTMLParser() throws ClassNotFoundException
    {
        ClassLoader    cl  = Thread.currentThread().getContextClassLoader();
        try
        {
            Class cls = cl.loadClass("org.ccil.cowan.tagsoup.Parser");
            return (XMLReader) cls.newInstance();
        }
        catch (Exception ex)
        {
            throw new ClassNotFoundException("Can't instantiate org.ccil.cowan.tagsoup.Parser", ex);
        }
    }

    private static final Logger     m_Log = Logger.getLogger(DomProcessor.class);
}
