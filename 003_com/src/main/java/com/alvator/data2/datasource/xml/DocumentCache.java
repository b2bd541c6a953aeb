/*
 * Keeps parsed XML documents per thread, keyed by the exact URL string. store parses and saves a
 * document, lookup returns it, and clear drops it. Each thread sees only its own entries.
 */
package com.alvator.data2.datasource.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class DocumentCache
{
    /**
     * Parsing is non-validating and namespace-aware, and external entities are turned off when the
     * parser supports it. Storing the same URL again replaces the earlier document.
     */
    public static void store(String url) throws Exception
    {
        m_Log.debug("Loading document: " + url);
        DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setNamespaceAware(true);
        try
        {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException ex)
        {
            m_Log.debug("External entity features not supported: " + ex);
        }
        DocumentBuilder         db  = dbf.newDocumentBuilder();
        Document                doc;
        doc = db.parse(url);
        // The map is created lazily on the first store in each thread.
        Map                     map = (Map) m_Map.get();
        if (map == null)
        {
            map = new HashMap();
            m_Map.set(map);
        }
        map.put(url, doc);
        m_Log.debug("Loading complete: " + url);
    }

    /**
     * Returns null both when this thread has never stored anything and when this URL was never
     * stored.
     */
    public static Document lookup(String url)
    {
        Map map = (Map) m_Map.get();
        if (map != null)
            return (Document) map.get(url);
        else
            return null;
    }

    public static void clear(String url)
    {
        Map map = (Map) m_Map.get();
        if (map != null)
        {
            map.remove(url);
            m_Log.debug("URL removed: " + url);
        }
    }

    /**
     * Holds each thread's own URL-to-Document map.
     */
    private static ThreadLocal m_Map = new ThreadLocal();
    private static final Logger m_Log = Logger.getLogger(DocumentCache.class);
}
