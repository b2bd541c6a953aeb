/*
 * Wraps another data source, named by m_DataSourceName and looked up lazily through
 * DataSourceManager, and keeps its results in memory through the shared ICacheManager. pushTo keys
 * each cache by this source's repository file path plus a memento of the current parameter values.
 * A hit replays the stored table. A miss builds a DataTable from the wrapped source with the
 * configured arguments, wraps it in a MemoryCache with an absolute expiry, registers it and
 * replays it. Setters mark the source dirty only when a value really changes, and argument changes
 * drop the derived parameter list so it is rebuilt on next use.
 */
package com.alvator.data2.datasource.cache2;

import com.alvator.arch.Elixir;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.RemoteMarker;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.Argument;
import com.alvator.v2.repository.FileObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class CacheDataSource extends FileBasedDataSource {

  public CacheDataSource() {
  }

  public CacheDataSource(String name, String dsname) {
    m_Name = name;
    m_DataSourceName = dsname;
  }

  @Override
  public String getName() {
    return m_Name;
  }

  @Override
  public String getDescription() {
    return m_Description;
  }

  public void setName(String name) {
    if (changed(m_Name, name)) {
      m_Name = name;
      setDirty(true);
    }
  }

  public void setDescription(String desc) {
    if (changed(m_Description, desc)) {
      m_Description = desc;
      setDirty(true);
    }
  }

  @Override
  public String getType() {
    return TYPE;
  }

  public void setExpiryInterval(long expiry) {
    if (m_ExpiryInterval != expiry) {
      m_ExpiryInterval = expiry;
      setDirty(true);
    }
  }

  public long getExpiryInterval() {
    return m_ExpiryInterval;
  }

  public void setCacheType(String cacheType) {
    if (changed(m_CacheType, cacheType)) {
      m_CacheType = cacheType;
      setDirty(true);
    }
  }

  public String getCacheType() {
    return m_CacheType;
  }

  /**
   * Clearing m_DataSource makes the next use call resolve() and look up the new name.
   */
  public void setDataSourceName(String dsName) {
    if (changed(m_DataSourceName, dsName)) {
      m_DataSourceName = dsName;
      m_DataSource = null;
      setDirty(true);
    }
  }

  public String getDataSourceName() {
    return m_DataSourceName;
  }

  @Override
  public List<Parameter> getParameters() {
    // The list is built lazily and cleared by addArgument and removeAllArguments, so it always
    // matches the current arguments.
    if (m_Parameters == null) {
      buildParameters();
    }
    return Collections.unmodifiableList(m_Parameters);
  }

  /**
   * The parameters are the placeholders found in argument values.
   */
  private void buildParameters() {
    ArgumentMap map = new ArgumentMap();
    for (Iterator<Argument> it = m_Arguments.iterator(); it.hasNext();) {
      Argument arg = it.next();
      map.extractParameters(arg.getValue());
    }
    m_Parameters = map.getParameters();
  }

  public void removeAllArguments() {
    m_Arguments.clear();
    m_Parameters = null;
    setDirty(true);
  }

  public void addArgument(String name, String value) {
    m_Arguments.add(new Argument(name, value));
    m_Parameters = null;
    setDirty(true);
  }

  public List<Argument> getArguments() {
    return Collections.unmodifiableList(m_Arguments);
  }

  @Override
  public DataSchema getSchema() {
    try {
      if (m_DataSource == null) {
        resolve();
      }
      return m_DataSource.getSchema();
    }
    catch (Exception ex) {
      m_Log.error("Can't locate datasource schema for " + m_DataSourceName + " : "  + ex);
      return new DataSchema(true, new String[0], new DataType[0]);
    }
  }

  @Override
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    assert Elixir.get(RemoteMarker.class) == null;  // must be local data source
    //-------------------------------------------------------------
    // Resolve cache path
    // Generate memento
    // Generate arguments
    // Instantiate cache and check if available
    // If available send data to listener
    // Else instantiate data table, return data to listener, create cache and register
    //-------------------------------------------------------------
    ICachedFile cf = getAdapter(ICachedFile.class);
    FileObject fo = cf.getFileObject();
    String cachePath = fo.getPath();

    if (m_DataSource == null) {
      resolve();
    }
    DataSchema schema = m_DataSource.getSchema();
    // The memento identifies which parameter values the cached rows belong to, so one path can
    // hold several caches.
    String memento = defineMemento(cxt);

    ICacheManager mgr = Elixir.get(ICacheManager.class);

    // A null result means no live cache matches this path, schema and memento.
    ICache cache = mgr.getCache(cachePath, schema, memento);
    if (cache != null) {
      cache.pushTo(cxt, dl);
    }
    else {
      Map<String, String> map = new HashMap<>();
      for (Iterator<Argument> it = m_Arguments.iterator(); it.hasNext();) {
        Argument arg = it.next();
        String value = arg.getValue();
        // Argument values may contain parameter placeholders, which are resolved against the
        // caller's context before the values become sub-context entries.
        value = cxt.substitute(value);
        map.put(arg.getName(), value);
      }

      PushContext pcxt = cxt.subContext(map);

      DataTable table = DataTable.build(pcxt, m_DataSource);

      // m_ExpiryInterval is in seconds and becomes an absolute deadline: 300 at time T gives T +
      // 300000 ms. A value of 0 stays 0, which MemoryCache treats as never expiring.
      long expiry = m_ExpiryInterval == 0 ? 0 : System.currentTimeMillis() + (m_ExpiryInterval * 1000);

      ICache newCache = null;

      // Only the memory type builds a cache. Any other type, such as CACHE_DB, falls through to
      // pushing straight from the wrapped source with the sub-context.
      if (CACHE_MEMORY.equals(m_CacheType)) {
        newCache = new MemoryCache(cachePath, expiry, table, memento);
      }

      if (newCache != null) {
        // The cache is registered before the push, so it is kept for later calls even if the push
        // fails.
        mgr.addCache(newCache);
        newCache.pushTo(pcxt, dl);
      }
      else {
        m_Log.info("No cache type recognised - bypassing cache");
        m_DataSource.pushTo(pcxt, dl);
      }
    }
  }

  protected IDataSource getDataSource() throws DataException {
    if (m_DataSource == null) {
      resolve();
    }
    return m_DataSource;
  }

  protected void setDataSource(IDataSource src) {
    m_DataSource = src;
  }

  protected void resolve() throws DataException {
    DataSourceManager dsm = Elixir.get(DataSourceManager.class);
    m_DataSource = dsm.getDataSource(dsm, m_DataSourceName);
  }

  /**
   * Parameter names are sorted so the key does not depend on their order: region=EU and year=2020
   * give "(region=EU)(year=2020)". A parameter with no value is appended as the text null.
   */
  protected String defineMemento(PushContext cxt) {
    List<String> names = new ArrayList<>();
    for (Iterator<Parameter> it = getParameters().iterator(); it.hasNext();) {
      names.add(it.next().getName());
    }
    Collections.sort(names);

    StringBuilder sb = new StringBuilder();
    for (Iterator<String> it = names.iterator(); it.hasNext();) {
      String name = it.next();
      sb.append('(');
      sb.append(name);
      sb.append('=');
      sb.append(cxt.getParameter(name));
      sb.append(')');
    }
    return sb.toString();
  }

  /**
   * Order is kept and names are not checked for duplicates; in the map built by pushTo, a later
   * argument overwrites an earlier one with the same name.
   */
  protected List<Argument> m_Arguments = new ArrayList<>();
  protected String m_DataSourceName;
  protected String m_Name;
  protected String m_Description;
  protected IDataSource m_DataSource;
  /**
   * In seconds; 0 means cached tables never expire.
   */
  protected long m_ExpiryInterval;
  protected String m_CacheType = CACHE_MEMORY;
  protected List<Parameter> m_Parameters;

  public static final String TYPE = "Cache2";
  public static final String CACHE_MEMORY = "Memory";
  public static final String CACHE_DB = "DB";
  private static final Logger m_Log = Logger.getLogger(CacheDataSource.class);
}
