/*
 * Converts between a ds:datasource XML element holding a discard child and a DiscardDataSource.
 * Reading resolves the parent source by name through the DataSourceManager and collects each
 * item's name attribute as a discarded column. Writing emits the parent's name plus one item
 * element per discarded column, added to the element built by defineDataSource.
 */
package com.alvator.data2.datasource.discard;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DiscardDefinition extends DataSourceDefinition {

	@Override
	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
		// Both the element name and the namespace must match. Anything else raises
		// IllegalArgumentException rather than DataException.
		if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
			String name = e.getAttributeValue("name");
			Element discard = e.getChild("discard", NS_DATASOURCE);
			if (discard == null)
				throw new DataException("Can't load discard element");
			String parent = discard.getAttributeValue("parent");
			// The parent is looked up by the name stored in the parent attribute, the same name
			// setDataSource writes from getParent().getName().
			IDataSource parentDS = dsm.getDataSource(dsm, parent);
			DiscardDataSource src = new DiscardDataSource(name, parentDS);
			// Because this is a HashSet, repeated item names collapse to one, and the order of
			// items in the XML is not kept.
			Set<String> discardSet = new HashSet<String>();
			for (Iterator<Element> it = discard.getChildren("item", NS_DATASOURCE).iterator(); it.hasNext();) {
				Element item = it.next();
				discardSet.add(item.getAttributeValue("name"));
			}
			src.setDiscardSet(discardSet);
			return src;
		} else
			throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
	}

	@Override
	public Element setDataSource(IDataSource ds) throws DataException {
		if (ds instanceof DiscardDataSource) {
			DiscardDataSource src = (DiscardDataSource) ds;
			Element datasource = defineDataSource(src);
			Element discard = new Element("discard", NS_DATASOURCE);
			discard.setAttribute("parent", src.getParent().getName());
			Set<String> discardSet = src.getDiscardSet();
			// Items are written in the set's iteration order, which need not match the order they
			// were read in.
			for (Iterator<String> it = discardSet.iterator(); it.hasNext();) {
				String name = it.next();
				Element item = new Element("item", NS_DATASOURCE);
				item.setAttribute("name", name);
				discard.addContent(item);
			}
			datasource.addContent(discard);
			return datasource;
		} else
			throw new IllegalArgumentException("Not a DiscardDataSource");
	}

}
