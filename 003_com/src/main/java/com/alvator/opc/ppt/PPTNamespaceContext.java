/*
 * Maps the XPath prefixes "a" and "p" to the DrawingML and PresentationML namespace URIs, so jaxen
 * expressions over presentation parts can use them; any other prefix resolves to null.
 */
package com.alvator.opc.ppt;

import org.jaxen.NamespaceContext;

import java.util.HashMap;
import java.util.Map;

/** Implementation of jaxen.NamespaceContext. */
public class PPTNamespaceContext implements NamespaceContext
{
    public String translateNamespacePrefixToUri(String prefix)
    {
        return m_Map.get(prefix);
    }

    private static final Map<String, String> m_Map = new HashMap<String, String>();

    static {
        m_Map.put("a", 
                  "http://schemas.openxmlformats.org/drawingml/2006/main");
        m_Map.put("p", 
                  "http://schemas.openxmlformats.org/presentationml/2006/main");
    }
}
