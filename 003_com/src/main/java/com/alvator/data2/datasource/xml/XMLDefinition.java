/*
 * Converts between a ds:datasource JDOM element and an XMLDataSource, in both directions.
 * getDataSource reads the name, description, schema and security, then the nested xml element with
 * its flags and column list. setDataSource writes the same pieces under a new datasource element.
 * The three flags are stored as an attribute with the value "Yes" only when set, and columns are
 * matched to schema columns by position.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;

public class XMLDefinition extends DataSourceDefinition {
	public static final String ROOT_XPATH = "root-xpath";
	public static final String RELATIVE_XPATH = "xpath";
	public static final String URL = "url";
	public static final String HUGE = "huge";
	public static final String XML = "xml";
	public static final String HTML = "html";
	public static final String EDIFACT = "edifact";
	public static final String COLUMN = "column";
	public static final String MERGE = "merge";

	public XMLDefinition() {
	}

	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
		// Rejects the element before anything is read unless both its name is datasource and its
		// namespace is NS_DATASOURCE.
		if (!"datasource".equals(e.getName())||!NS_DATASOURCE.equals(e.getNamespace()))
			throw new IllegalArgumentException("Element "+e.getName()+" is not a ds:datasource");
		String name = e.getAttributeValue("name");
		Element schemaElement = e.getChild("schema", NS_DATASOURCE);
		if (schemaElement == null)
			throw new DataException("Can't load schema");
		DataSchema schema = loadSchema(schemaElement);
		{
			Element xml = e.getChild("xml", NS_DATASOURCE);
			if (xml == null)
				throw new DataException("Can't load xml element");
			XMLDataSource src = new XMLDataSource(name, schema);
			src.setDescription(e.getAttributeValue("description"));
			src.setRootXPath(xml.getAttributeValue(ROOT_XPATH));
			// The body text is trimmed, so whitespace from indented XML is dropped; an xml element
			// with no text gives an empty string rather than null.
			src.setXML(xml.getText().trim());
			src.setURL(xml.getAttributeValue(URL));
			// Only the exact value "Yes" turns a flag on; a missing attribute, "yes" or "true" all
			// leave it false.
			src.setHTML("Yes".equals(xml.getAttributeValue(HTML)));
			src.setHuge("Yes".equals(xml.getAttributeValue(HUGE)));
			src.setEDIFACT("Yes".equals(xml.getAttributeValue(EDIFACT)));
			// Columns are numbered by document order among the ds:column children, so the first
			// fills index 0, the second index 1, and so on.
			int i = 0;
			Iterator<Element> it = xml.getChildren(COLUMN, NS_DATASOURCE).iterator();
			while (it.hasNext()) {
				Element col = it.next();
				String relXPath = col.getAttributeValue(RELATIVE_XPATH);
				Merge merge = Merge.lookup(col.getAttributeValue(MERGE));
				XMLDataSource.Column column = new XMLDataSource.Column(relXPath, merge);
				src.setColumn(i++, column);
			}
			// Security is read from the outer datasource element, not from the xml child.
			src.setSecurity(loadSecurity(e));
			return src;
		}
	}

	public Element setDataSource(IDataSource ds) throws DataException {
		if (!(ds instanceof XMLDataSource))
			throw new IllegalArgumentException("Not a XMLDataSource : " + ds.getClass().getName());
		XMLDataSource src = (XMLDataSource) ds;
		Element datasource = defineDataSource(src);
		saveSchema(src.getSchema(), datasource);
		saveSecurity(src.getSecurity(), datasource);
		Element xml = new Element("xml", NS_DATASOURCE);
		setAttribute(xml, ROOT_XPATH, src.getRootXPath());
		if (src.getXML() != null)
			xml.setText(src.getXML());
		setAttribute(xml, URL, src.getURL());
		// Flags are written only when true, which matches the reader treating a missing attribute
		// as false.
		if (src.isHTML())
			xml.setAttribute(HTML, "Yes");
		if (src.isHuge())
			xml.setAttribute(HUGE, "Yes");
		if (src.isEDIFACT())
			xml.setAttribute(EDIFACT, "Yes");
		// The number of column elements comes from the schema's column count, and each column is
		// fetched by that index; the merge attribute is left off when a column has no merge.
		int count = src.getSchema().getColumnCount();
		for (int i = 0; i < count; i++) {
			XMLDataSource.Column column = src.getColumn(i);
			Element col = new Element(COLUMN, NS_DATASOURCE);
			col.setAttribute(RELATIVE_XPATH, column.getXPath());
			Merge merge = column.getMerge();
			if (merge != null)
				col.setAttribute(MERGE, merge.getName());
			xml.addContent(col);
		}
		datasource.addContent(xml);
		return datasource;
	}
}
