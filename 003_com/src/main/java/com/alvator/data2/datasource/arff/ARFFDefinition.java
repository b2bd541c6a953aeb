/*
 * Converts between a ds:datasource XML element and an ARFFDataSource. getDataSource reads the
 * schema child, the arff child's url attribute, the name and description attributes and the
 * security settings into a new source, and setDataSource writes the same parts back so the result
 * can be read again.
 */
package com.alvator.data2.datasource.arff;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

/**
 * Definition for an ARFFDataSource.
 */
public class ARFFDefinition extends DataSourceDefinition {

    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        // Anything other than a datasource element in NS_DATASOURCE falls through to an
        // IllegalArgumentException, not a DataException.
        if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            Element schemaElement = e.getChild("schema", NS_DATASOURCE);
            // A missing schema or arff child fails with DataException before any source is built.
            if (schemaElement == null) {
                throw new DataException("Can't load schema");
            }
            DataSchema schema = loadSchema(schemaElement);

            Element arff = e.getChild("arff", NS_DATASOURCE);
            if (arff == null) {
                throw new DataException("Can't load arff element");
            }

            ARFFDataSource src = new ARFFDataSource();
            // Absent name or description attributes come back from JDOM as null.
            src.setName(e.getAttributeValue("name"));
            src.setSchema(schema);
            src.setDescription(e.getAttributeValue("description"));
            src.setURL(arff.getAttributeValue("url"));
            src.setSecurity(loadSecurity(e));

            return src;
        }

        throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {
        if (!(ds instanceof ARFFDataSource)) {
            throw new IllegalArgumentException("Not a ARFFDataSource");
        }
        ARFFDataSource src = (ARFFDataSource) ds;

        Element datasource = defineDataSource(src);
        saveSchema(src.getSchema(), datasource);

        Element arff = new Element("arff", NS_DATASOURCE);
        // The URL is the only ARFF-specific setting; it goes on an arff child, where getDataSource
        // looks for it.
        setAttribute(arff, "url", src.getURL());
        datasource.addContent(arff);

        saveSecurity(src.getSecurity(), datasource);

        return datasource;
    }
}
