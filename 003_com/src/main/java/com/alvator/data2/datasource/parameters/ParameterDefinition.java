/*
 * Reads and writes the XML form of a parameter-driven data source. getDataSource turns a
 * ds:datasource element with a nested ds:parameters child into a ParameterSupplier. It finds the
 * parent and param-src sources by name through the DataSourceManager. setDataSource does the
 * reverse: it writes both names and the iterate flag back under a new parameters element. The
 * iterate flag is stored as the literal strings "Yes" and "No".
 */
package com.alvator.data2.datasource.parameters;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class ParameterDefinition extends DataSourceDefinition {

    public static final String PARAMS = "param-src";
    public static final String ITERATE = "iterate";

    public ParameterDefinition() {
        super();
    }

    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        // Only a ds:datasource element is accepted, and its namespace is matched by URI
        // against NS_DATASOURCE.
        if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            // A missing parameters child is reported as a DataException, while a wrong outer
            // element is an IllegalArgumentException.
            Element pe = e.getChild("parameters", NS_DATASOURCE);
            if (pe == null) {
                throw(new DataException("Can't load parameters element"));
            }
            String parent = pe.getAttributeValue("parent");
            IDataSource parentDS = dsm.getDataSource(dsm, parent);
            String params = pe.getAttributeValue(PARAMS);
            IDataSource paramsDS = dsm.getDataSource(dsm, params);
            ParameterSupplier src = new ParameterSupplier();
            src.setName(e.getAttributeValue("name"));
            src.setDescription(e.getAttributeValue("description"));
            src.setParentDataSource(parentDS);
            src.setParametersDataSource(paramsDS);
            // Only the exact string "Yes" turns iteration on; "yes", "No" or a missing attribute
            // all give false.
            src.setIterate("Yes".equals(pe.getAttributeValue(ITERATE)));
            return src;
        }
        throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {
        if (!(ds instanceof ParameterSupplier)) {
            throw(new IllegalArgumentException("Not a ParameterSupplier"));
        }
        ParameterSupplier src = (ParameterSupplier) ds;
        Element datasource = defineDataSource(src);
        Element params = new Element("parameters", NS_DATASOURCE);
        // getName() is called on both sources, so the parent and parameters sources must both be
        // set before saving. The names written are the ones getDataSource looks up again on load.
        params.setAttribute("parent", src.getParentDataSource().getName());
        params.setAttribute(PARAMS, src.getParametersDataSource().getName());
        params.setAttribute(ITERATE, src.isIterate() ? "Yes" : "No");
        datasource.addContent(params);
        return datasource;
    }

}
