/*
 * Reads a ds:datasource element that wraps a nested ds:datasource and a ds:extract child, and
 * returns an ExtractDataSource around the nested source using the extract element's type and
 * amount attributes.
 */
package com.alvator.data2.datasource.extract;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class ExtractDefinition extends DataSourceDefinition {
    
    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        // The namespace is compared by URI, so any prefix matches.
        if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            Element ds = e.getChild("datasource", NS_DATASOURCE);
            if (ds == null) {
                throw new DataException("Can't load extract datasource element");
            }
            // The inner element goes through the general loader, so the wrapped source is whatever
            // kind that element defines.
            IDataSource master = DataSourceDefinition.load(dsm, ds);
            Element extract = e.getChild("extract", NS_DATASOURCE);
            // Type and amount are stored as raw attribute text; any parameters in them are
            // substituted only when data is pushed.
            String type = extract.getAttributeValue("type");
            String amount = extract.getAttributeValue("amount");
            return new ExtractDataSource(master, type, amount);
        } else {
            throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
        }
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {
        throw new UnsupportedOperationException("Not yet coded");
    }
}
