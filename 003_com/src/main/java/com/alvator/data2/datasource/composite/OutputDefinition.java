/*
 * Reads and writes the XML form of an OutputDataSource. That form is a ds:datasource element whose
 * ds:output child names the input source in an input attribute and lists each parent as a
 * ds:parent element with a name attribute. Both directions keep the parents in the same order.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;

public class OutputDefinition extends DataSourceDefinition {

    //DataSourceDefinition
    public IDataSource getDataSource(DataSourceManager dsm, Element e)
	throws DataException
    {
	// Only a ds:datasource element is accepted; the namespace is compared by URI.
	if (!"datasource".equals(e.getName()) ||
	    !DataSourceDefinition.NS_DATASOURCE.equals(e.getNamespace())) {
	    throw new IllegalArgumentException
		("Element " + e.getName() + " is not a ds:datasource");
	}
	String name = e.getAttributeValue("name");
	//load composite-specific bits
	Element output =
	    e.getChild("output", DataSourceDefinition.NS_DATASOURCE);
	if (output == null) {
	    throw new DataException("Can't load output element");
	}
	String inputName = output.getAttributeValue("input");
	// Names are resolved through the manager, and a source that is not an InputDataSource fails
	// the cast here with a ClassCastException.
	InputDataSource input =
	    (InputDataSource) dsm.getDataSource(dsm, inputName);
	OutputDataSource ds = new OutputDataSource(name, input);
	// Parents are added in document order, which becomes their push order and schema-union order.
	for (Iterator<Element> it =
		 output.getChildren("parent",
				    DataSourceDefinition.NS_DATASOURCE).iterator();
	     it.hasNext();
	     ) {
	    Element p = it.next();
	    String n = p.getAttributeValue("name");
	    IDataSource pds = dsm.getDataSource(dsm, n);
	    ds.addParent(pds);
	}
	return ds;
    }
    public Element setDataSource(IDataSource ds)
	throws DataException
    {
	if (!(ds instanceof OutputDataSource)) {
	    throw new IllegalArgumentException
		("Not an OutputDataSource");
	}
	OutputDataSource src = (OutputDataSource) ds;
	// The output element is appended to the base element from defineDataSource, in the same shape
	// that getDataSource reads back.
	Element datasource = defineDataSource(src);
	Element output =
	    new Element("output", DataSourceDefinition.NS_DATASOURCE);
	// The input must be set before saving, since its name is read here.
	output.setAttribute("input", src.getInput().getName());
	for (Iterator<IDataSource> it = src.getParents();
	     it.hasNext();
	     ) {
	    IDataSource parent = it.next();
	    Element p = new Element("parent", DataSourceDefinition.NS_DATASOURCE);
	    p.setAttribute("name", parent.getName());
	    output.addContent(p);
	}
	datasource.addContent(output);
	return datasource;
    }
    //end of DataSourceDefinition
}
