/*
 * Reads and writes a ConcatDataSource as a ds:datasource element with a ds:concat child. The
 * concat child carries the concat-type attribute and one ds:source element per combined source, in
 * list order.
 */
package com.alvator.data2.datasource.concat;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;

public class ConcatDefinition extends DataSourceDefinition {

    //DataSourceDefinition
    public IDataSource getDataSource(DataSourceManager dsm, Element e)
	throws DataException
    {
	if (!"datasource".equals(e.getName()) ||
	    !DataSourceDefinition.NS_DATASOURCE.equals(e.getNamespace())) {
	    throw new IllegalArgumentException
		("Element " + e.getName() + " is not a ds:datasource");
	}
	ConcatDataSource src = new ConcatDataSource();
	src.setName(e.getAttributeValue("name"));
	//load concat-specific bits
	Element concat =
	    e.getChild("concat", DataSourceDefinition.NS_DATASOURCE);
	if (concat == null) {
	    throw new DataException("Can't load concat element");
	}
	// A missing attribute gives null here, replacing the Union default, and buildSchema still
	// unions because only Intersection intersects.
	src.setConcatType(concat.getAttributeValue("concat-type"));
	Iterator<Element> it =
	    concat.getChildren("source", DataSourceDefinition.NS_DATASOURCE).iterator();
	while (it.hasNext()) {
	    Element source = it.next();
	    // Each source element is resolved by the inherited getParent, and sources are added in
	    // document order, which is the order their records are concatenated.
	    src.addDataSource(getParent(dsm, source));
	}
	return src;
    }
    public Element setDataSource(IDataSource ds)
	throws DataException
    {
	if (!(ds instanceof ConcatDataSource)) {
	    throw new IllegalArgumentException
		("Not a ConcatDataSource");
	}
	ConcatDataSource src = (ConcatDataSource) ds;
	Element datasource = defineDataSource(src);
	Element concat =
	    new Element("concat", DataSourceDefinition.NS_DATASOURCE);
	// The type is written only when it is set, so a null type leaves the attribute out and reads
	// back as null.
	if (src.getConcatType() != null) {
	    concat.setAttribute(CONCAT_TYPE, src.getConcatType());
	}
	Iterator<IDataSource> it = src.getDataSources().iterator();
	while (it.hasNext()) {
	    IDataSource child = it.next();
	    Element source =
		new Element("source", DataSourceDefinition.NS_DATASOURCE);
	    // Each child's name is stored in the parent attribute of its own source element.
	    source.setAttribute("parent", child.getName());
	    concat.addContent(source);
	}
	datasource.addContent(concat);
	return datasource;
    }
    //end of DataSourceDefinition

    public static final String CONCAT_TYPE = "concat-type";
}
