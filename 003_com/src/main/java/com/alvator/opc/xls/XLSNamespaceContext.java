/*
 * Resolves the XPath prefixes "a", "s" and "xdr" to the DrawingML, SpreadsheetML and
 * spreadsheet-drawing namespace URIs for jaxen queries, and resolves any prefix not in the static
 * map to null.
 */
package com.alvator.opc.xls;

import org.jaxen.NamespaceContext;

import java.util.HashMap;
import java.util.Map;

/** Implementation of jaxen.NamespaceContext. */
public class XLSNamespaceContext implements NamespaceContext
{
    public String translateNamespacePrefixToUri(String prefix)
    {
        return m_Map.get(prefix);
    }

    private static final Map<String, String> m_Map = new HashMap<String, String>();

    static {
        m_Map.put("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
        m_Map.put("s", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        m_Map.put("xdr", "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing");
    }
}
