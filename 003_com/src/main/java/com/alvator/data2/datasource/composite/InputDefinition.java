/*
 * Reads and writes the XML form of an input data source: a ds:datasource element whose input child
 * names the parent source and lists the tests in order. getDataSource rebuilds the source from
 * that element and setDataSource produces it, so test order survives a round trip.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;
import java.util.List;

/**
 * Loads and saves InputDataSource definitions.
 */
public class InputDefinition extends DataSourceDefinition {

	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
		// The namespace is compared by URI, so any prefix matches.
		if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
			String name = e.getAttributeValue("name");

			Element input = e.getChild("input", NS_DATASOURCE);
			if (input == null) {
				throw new DataException("Can't load input element");
			}
			IDataSource parent = getParent(dsm, input);
			InputDataSource ds = new InputDataSource(name, parent);
			// Tests are added in document order, which decides routing; a test element with no
			// text gives a catch-all test.
			Iterator<Element> tests = input.getChildren("test", NS_DATASOURCE).iterator();
			while (tests.hasNext()) {
				Element test = tests.next();
				String n = test.getAttributeValue("name");
				String text = test.getText();
				ds.addTest(n, text);
			}
			return ds;

		} else {
			throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
		}
	}

	public Element setDataSource(IDataSource ds) throws DataException {

		if (!(ds instanceof InputDataSource)) {
			throw new IllegalArgumentException("Not an InputDataSource");
		}

		InputDataSource src = (InputDataSource) ds;
		Element datasource = defineDataSource(src);
		Element input = new Element("input", NS_DATASOURCE);
		// The parent is saved by name only, as the input element's parent attribute.
		input.setAttribute("parent", src.getParent().getName());
		List<InputDataSource.Test> tests = src.getTests();
		Iterator<InputDataSource.Test> it = tests.iterator();
		while (it.hasNext()) {
			InputDataSource.Test test = it.next();
			Element t = new Element("test", NS_DATASOURCE);
			t.setAttribute("name", test.name);
			// The condition is written as the element's text, which getDataSource reads back with
			// getText.
			t.addContent(test.test);
			input.addContent(t);
		}
		datasource.addContent(input);
		return datasource;
	}
}
