/*
 * Converts between a ds:datasource XML element and a BinaryDataSource. getDataSource reads the
 * schema child, the binary child's url attribute, the name and description attributes and the
 * security settings into a new source, and setDataSource writes the same parts back so the result
 * can be read again.
 */
package com.alvator.data2.datasource.binary;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

/**
 * Definition for a BinaryDataSource.
 */
public class BinaryDefinition extends DataSourceDefinition {

    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        // Anything other than a datasource element in NS_DATASOURCE falls through to an
        // IllegalArgumentException, not a DataException.
        if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            Element schemaElement = e.getChild("schema", NS_DATASOURCE);
            // A missing schema or binary child fails with DataException before any source is
            // built.
            if (schemaElement == null) {
                throw new DataException("Can't load schema");
            }
            DataSchema schema = loadSchema(schemaElement);

            Element bin = e.getChild("binary", NS_DATASOURCE);
            if (bin == null) {
                throw new DataException("Can't load binary element");
            }

            BinaryDataSource src = new BinaryDataSource();
            // Absent name or description attributes come back from JDOM as null.
            src.setName(e.getAttributeValue("name"));
            src.setSchema(schema);
            src.setDescription(e.getAttributeValue("description"));
            src.setURL(bin.getAttributeValue("url"));
            src.setSecurity(loadSecurity(e));

            return src;
        }

        throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {
        if (!(ds instanceof BinaryDataSource)) {
            throw new IllegalArgumentException("Not a BinaryDataSource");
        }
        BinaryDataSource src = (BinaryDataSource) ds;

        Element datasource = defineDataSource(src);
        saveSchema(src.getSchema(), datasource);

        Element bin = new Element("binary", NS_DATASOURCE);
        // The URL is the only binary-specific setting; it goes on a binary child, where
        // getDataSource looks for it.
        setAttribute(bin, "url", src.getURL());
        datasource.addContent(bin);

        saveSecurity(src.getSecurity(), datasource);

        return datasource;
    }
}
