package com.alvator.data2.datasource.composite;

import com.alvator.canvas.graph.Node;
import org.jdom2.Element;

/**
 * Converts one data store type between its saved element and its store, and builds the element
 * from a data store node.
 */
public interface DataStoreCodec
{
   DataStore buildDataStore(Element e);

   Element buildElement(Node go);
}
