/*
 * Converts between a ds:datasource element that holds a cache child and a CachedDataSource.
 * Reading takes the name from the outer element and the parent, filename, expiry and mode from the
 * cache element; writing emits those same attributes.
 */
package com.alvator.data2.datasource.cache;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class CacheDefinition extends DataSourceDefinition {
    public IDataSource getDataSource(DataSourceManager dsm, Element e)
    throws DataException {
        // The namespace is compared by URI, so any prefix matches.
        if("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            String name = e.getAttributeValue("name");
            Element cache = e.getChild("cache", NS_DATASOURCE);
            if(cache == null) {
                throw new DataException("Can't load cache element");
            }
            // The parent is resolved from the cache child, not from the outer datasource element.
            IDataSource parent = getParent(dsm, cache);
            String filename = cache.getAttributeValue("filename");
            CachedDataSource src = new CachedDataSource(name, filename, parent);
            long expiry = 0l;
            // A missing or non-numeric expiry leaves the value at 0, because Long.parseLong throws
            // on null or bad text and the exception is ignored.
            try {
                expiry = Long.parseLong(cache.getAttributeValue("expiry"));
            } catch(Exception ex) {}
            src.setExpiry(expiry);
            src.setMode(Mode.getInstance(cache.getAttributeValue("mode")));
            return src;
        }
        throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
    }

    public Element setDataSource(IDataSource ds)
    throws DataException {
        if((ds instanceof CachedDataSource) == false) {
            throw new IllegalArgumentException("Not a CachedDataSource");
        }
        CachedDataSource src = (CachedDataSource)ds;
        Element datasource = defineDataSource(src);
        Element cache = new Element("cache", NS_DATASOURCE);
        // The parent is stored by its name only.
        cache.setAttribute("parent", src.getParent().getName());
        cache.setAttribute("expiry", Long.toString(src.getExpiry()));
        cache.setAttribute("filename", src.getFilename());
        cache.setAttribute("mode", src.getMode().toString());
        datasource.addContent(cache);
        return datasource;
    }
}
