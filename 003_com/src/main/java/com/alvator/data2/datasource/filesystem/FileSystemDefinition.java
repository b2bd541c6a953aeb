/*
 * Converts between a ds:datasource XML element and a FileSystemDataSource in both directions.
 * Reading takes name, description and security from the outer element, and root, strip-prefix,
 * recurse and user-property values from its ds:filesystem child. Writing builds the same
 * structure, so the output of setDataSource is in the form getDataSource reads.
 */
package com.alvator.data2.datasource.filesystem;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

public class FileSystemDefinition extends DataSourceDefinition {
    
    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            String name = e.getAttributeValue("name");
            Element fs = e.getChild("filesystem", NS_DATASOURCE);
            if (fs == null) {
                throw new DataException("Can't load filesystem element");
            }

            FileSystemDataSource src = new FileSystemDataSource();
            src.setName(name);
            src.setDescription(e.getAttributeValue("description"));
            src.setSecurity(loadSecurity(e));
            src.setRoot(fs.getAttributeValue("root"));
            src.setStripPrefix(fs.getAttributeValue("strip-prefix"));
            // Only the exact text "Yes" turns recursion on; a missing or other value leaves it
            // off, matching the Yes or No that setDataSource writes.
            src.setRecurse("Yes".equals(fs.getAttributeValue("recurse")));

            // Blank user-property texts are dropped, and the rest are added in document order.
            for (Element up : fs.getChildren("user-property", NS_DATASOURCE)) {
                String upText = up.getText();
                if (StringUtil.notEmpty(upText)) {
                    src.addUserProperty(upText);
                }
            }
        
            return src;
        } else {
            throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
        }
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {
        if (!(ds instanceof FileSystemDataSource)) {
            throw new IllegalArgumentException("Not a PropertiesDataSource : " + ds.getClass().getName());
        }

        FileSystemDataSource src = (FileSystemDataSource) ds;
        Element datasource = defineDataSource(src);
        saveSecurity(src.getSecurity(), datasource);
        
        Element fs = new Element("filesystem", NS_DATASOURCE);
        String root = src.getRoot();
        String stripPrefix = src.getStripPrefix();
        // An empty root or strip prefix is left out, so it reads back as a null attribute value
        // rather than an empty string.
        if (StringUtil.notEmpty(root)) {
            fs.setAttribute("root", root);
        }
        if (StringUtil.notEmpty(stripPrefix)) {
            fs.setAttribute("strip-prefix", stripPrefix);
        }
        fs.setAttribute("recurse", src.isRecurse() ? "Yes" : "No");

        // Empty user property names are skipped here too, keeping output consistent with what
        // reading accepts.
        for (String upText : src.getUserProperties()) {
            if (StringUtil.notEmpty(upText)) {
                Element up = new Element("user-property", NS_DATASOURCE);
                up.setText(upText);
                fs.addContent(up);
            }            
        }
        
        datasource.addContent(fs);
        return datasource;
    }
}
