/*
 * Resolves XPath namespace prefixes for Jaxen. It checks, in order, this instance's cache, a
 * static registry shared by all instances, and finally a depth-first search of the document tree
 * from a given element. Search results are stored in the per-instance cache.
 */
package com.alvator.data2.datasource.xml;

import org.jaxen.NamespaceContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ElxNamespaceContext implements NamespaceContext
{
    public static Logger    m_Log           = Logger.getLogger(ElxNamespaceContext.class);
    private Element         m_Element;

    /**
     * Registrations go into one static map that every instance and thread shares; they override
     * the tree search but not entries already cached in an instance.
     */
    public static void register(String prefix, String uri)
    {
        m_FixedMap.put(prefix, uri);
    }

    public ElxNamespaceContext(Element e)
    {
        m_Element = e;
    }

    public String translateNamespacePrefixToUri(String prefix)
    {
        // A cached null does not stop the search: the lookup falls through to the registry and
        // searches the tree again.
        String uri = m_Map.get(prefix);
        if (uri == null)
        {
            uri = m_FixedMap.get(prefix);
        }
        if (uri == null)
        {
            try
            {
                uri = findURI(m_Element, prefix);
                m_Map.put(prefix, uri);
            }
            catch (StackOverflowError ex)
            {
                // findURI recurses on children, so a very deep tree can exhaust the stack. The
                // prefix then resolves to null.
                m_Log.warn("Stack Overflow Error, translateNamespacePrefixToUri");
            }
        }
        return uri;
    }

    private String findURI(Node n, String prefix)
    {
        // Walks n and its following siblings, descending into each node's children before moving
        // on. The first hit in document order wins.
        for (; n != null; n = n.getNextSibling())
        {
            // A node that itself uses the prefix supplies its namespace URI; for example, <ns:a>
            // yields the URI bound to ns.
            if (prefix.equals(n.getPrefix()))
            {
                return n.getNamespaceURI();
            }
            else if (n.hasAttributes())
            {
                NamedNodeMap    map     = n.getAttributes();
                int             len     = map.getLength();
                String          search  = "xmlns:" + prefix;
                for (int i = 0; i < len; i++)
                {
                    Node a = map.item(i);
                    String localName = a.getNodeName();
                    // Matches a declaration such as xmlns:ns="urn:x" whether or not the parser
                    // reported it with a separate prefix, and returns "urn:x".
                    if (search.equals(localName))
                    {
                        return a.getNodeValue();
                    }
                    else if ("xmlns".equals(a.getPrefix()) && prefix.equals(a.getLocalName()))
                    {
                        return a.getNodeValue();
                    }
                    else if (prefix.equals(a.getPrefix()))
                    {
                        String uri = a.getNamespaceURI();
                        if (uri == null)
                        {
                            // An attribute that uses the prefix but has no namespace URI gets a
                            // made-up "UnknownN" URI, numbered per instance, so the prefix still
                            // resolves.
                            uri = "Unknown" + ++m_UnknownCount;
                        }
                        return uri;
                    }
                }
            }

            Node child = n.getFirstChild();
            if (child != null)
            {
                String ret = findURI(child, prefix);
                if (ret != null)
                    return ret;
            }
        }

        return null;
    }

    private Map<String, String>     m_Map = new HashMap<String, String>();
    private int                     m_UnknownCount;
    /**
     * The static registry filled by register, shared by all instances.
     */
    private static Map<String, String>    m_FixedMap = new HashMap<String, String>();
}
