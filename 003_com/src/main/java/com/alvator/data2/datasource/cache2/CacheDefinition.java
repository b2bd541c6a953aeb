/*
 * Converts between a ds:datasource XML element and a CacheDataSource. getDataSource reads the
 * name, description, referenced source, expiry interval, argument children and security settings,
 * and setDataSource writes them back. The cache type is neither read nor written, so loaded
 * sources keep the default memory type.
 */
package com.alvator.data2.datasource.cache2;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.Argument;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.util.Iterator;

public class CacheDefinition extends DataSourceDefinition {

  @Override
  public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
    // The namespace is compared by URI, so any prefix matches.
    if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
      String name = e.getAttributeValue("name");
      String description = e.getAttributeValue("description");
      String dsname = e.getAttributeValue(REF_NAME);
      // The expiry is kept as text here and parsed below; empty, missing or non-numeric values all
      // become 0, which means no expiry.
      String expiry = e.getAttributeValue(EXPIRY_INTERVAL);

      CacheDataSource src = new CacheDataSource(name, dsname);
      src.setDescription(description);
      long expiryInterval = 0;
      try {
        if (StringUtil.notEmpty(expiry)) {
          expiryInterval = Long.parseLong(expiry);
        }
      }
      catch (NumberFormatException ex) {
        // ignore error
      }
      src.setExpiryInterval(expiryInterval);

      // Arguments without a key are skipped. A missing value is kept as null and is written back
      // without a value attribute.
      for (Iterator<Element> it = e.getChildren(ARGUMENT, NS_DATASOURCE).iterator(); it.hasNext();) {
        Element prop = it.next();
        String key = prop.getAttributeValue(KEY);
        String value = prop.getAttributeValue(VALUE);
        if (key != null) {
          src.addArgument(key, value);
        }
      }

      src.setSecurity(loadSecurity(e));
      return src;
    }
    // Reached for any other element name or namespace.
    throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
  }

  @Override
  public Element setDataSource(IDataSource ds) throws DataException {
    if (!(ds instanceof CacheDataSource)) {
      throw new IllegalArgumentException("Not a RefDataSource");
    }
    CacheDataSource src = (CacheDataSource) ds;
    Element datasource = defineDataSource(src);
    String dsName = src.getDataSourceName();
    // Always written, so a source with no expiry saves "0", which reads back as 0.
    datasource.setAttribute(EXPIRY_INTERVAL, String.valueOf(src.getExpiryInterval()));
    if (dsName != null) {
      // Omitted when no source is referenced, which reads back as null.
      datasource.setAttribute(REF_NAME, dsName);
    }
    for (Iterator<Argument> it = src.getArguments().iterator(); it.hasNext();) {
      Argument arg = it.next();
      Element prop = new Element(ARGUMENT, NS_DATASOURCE);
      prop.setAttribute(KEY, arg.getName());
      if (arg.getValue() != null) {
        prop.setAttribute(VALUE, arg.getValue());
      }
      datasource.addContent(prop);
    }
    saveSecurity(src.getSecurity(), datasource);
    return datasource;
  }

  public static final String REF_NAME = "ref-name";
  public static final String ARGUMENT = "argument";
  public static final String KEY = "key";
  public static final String VALUE = "value";
  public static final String EXPIRY_INTERVAL = "expiry-interval";
}
