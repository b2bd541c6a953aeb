/*
 * Saves and restores a custom Java data store: the class name as a class attribute, and every
 * other Java_ node property as a namespaced property child that carries the name without its
 * prefix. buildElement strips the five-character Java_ prefix and buildDataStore adds it back, so
 * a node's Java_ properties survive a round trip.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

import java.util.Iterator;
import java.util.Map;

public class JavaCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("Custom Java DataStore");
        Element java = e.getChild("java", Data2Constants.NS_DATASOURCE);
        if (java != null)
        {
            store.setProperty("Java_ClassName", java.getAttributeValue("class"));
            Iterator<Element> it = java.getChildren("property", Data2Constants.NS_DATASOURCE).iterator();
            while (it.hasNext())
            {
                Element child = it.next();
                String name = child.getAttributeValue("name");
                String value = child.getText();
                store.setProperty("Java_" + name, value);
            }
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element java = new Element("java", Data2Constants.NS_DATASOURCE);
        String className = go.getUserProperty("Java_ClassName");
        // Unlike the other codecs, an unset class name omits the attribute instead of writing it
        // empty.
        if (className != null)
        {
            java.setAttribute("class", className);
        }
        Map<String, String> map = go.getUserProperties();
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext())
        {
            String name = it.next();
            // Java_ClassName is skipped because it already went into the class attribute; for
            // example Java_host becomes a property child named host.
            if (name.startsWith("Java_") && !name.equals("Java_ClassName"))
            {
                String shortName = name.substring(5);
                Element prop = new Element("property", Data2Constants.NS_DATASOURCE);
                prop.setAttribute("name", shortName);
                prop.setText(map.get(name));
                java.addContent(prop);
            }
        }
        return java;
    }
}
