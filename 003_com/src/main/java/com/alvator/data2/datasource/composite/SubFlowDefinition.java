/*
 * Converts a SubFlowDataSource to and from a ds:datasource element that holds a ds:subflow child.
 * That child's parent and output attributes name the two linked sources. Reading resolves both
 * names through the manager, and writing stores the sources' names.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class SubFlowDefinition extends DataSourceDefinition {

    //DataSourceDefinition
    public IDataSource getDataSource(DataSourceManager dsm, Element e)
	throws DataException
    {
	if (!"datasource".equals(e.getName()) ||
	    !DataSourceDefinition.NS_DATASOURCE.equals(e.getNamespace())) {
	    throw new IllegalArgumentException
		("Element " + e.getName() + " is not a ds:datasource");
	}
	String name = e.getAttributeValue("name");
	//load composite-specific bits
	Element subflow = e.getChild(SUBFLOW, DataSourceDefinition.NS_DATASOURCE);
	if (subflow == null) {
	    throw new DataException("Can't load subflow element");
	}
	SubFlowDataSource ds = new SubFlowDataSource();
	ds.setName(name);
	String parentName = subflow.getAttributeValue("parent");
	String ownerName = subflow.getAttributeValue(OUTPUT);
	IDataSource parent = dsm.getDataSource(dsm, parentName);
	ds.setParent(parent);
	// The source named by the output attribute becomes the one the sub-flow forwards its schema,
	// parameters and pushes to.
	IDataSource output = dsm.getDataSource(dsm, ownerName);
	ds.setOutput(output);
	return ds;
    }
    public Element setDataSource(IDataSource ds)
	throws DataException
    {
	if (!(ds instanceof SubFlowDataSource)) {
	    throw new IllegalArgumentException
		("Not a SubFlowDataSource");
	}
	SubFlowDataSource src = (SubFlowDataSource) ds;
	Element datasource = defineDataSource(src);
	Element subflow = new Element(SUBFLOW, DataSourceDefinition.NS_DATASOURCE);
	// Parent and output must both be set before saving, since each one's name is read here.
	subflow.setAttribute("parent", src.getParent().getName());
	subflow.setAttribute(OUTPUT, src.getOutput().getName());
	datasource.addContent(subflow);
	return datasource;
    }
    //end of DataSourceDefinition

    public static final String SUBFLOW = "subflow";
    public static final String OUTPUT = "output";
}
