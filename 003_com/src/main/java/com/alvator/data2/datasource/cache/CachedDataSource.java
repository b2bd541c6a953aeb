/*
 * Sits in front of a parent data source and, depending on the mode, does one of three things: it
 * passes rows straight through, serves them from a file cache under the system temp directory, or
 * stages them to that file before forwarding them. pushTo drives the work. prepareFile resolves
 * the file and seeds m_Timestamp from an existing file's modification time, expired compares that
 * timestamp against m_Expiry, and CacheBuilder or CacheReader2 writes or reads the file. m_Schema
 * and m_Timestamp are shared state, and setting them to null and 0 makes the next push rebuild.
 * Until setMode is called, m_Mode is null and pushTo matches none of its branches.
 */
package com.alvator.data2.datasource.cache;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class CachedDataSource extends AbstractDataSource {

  public CachedDataSource(String name, String filename, IDataSource parent) throws DataException {
    m_Name = name;
    m_Filename = filename;
    m_DataSource = parent;
  }

  /**
   * The parent is compared by identity, so only a different parent object drops the cached schema
   * and timestamp.
   */
  public void setParent(IDataSource parent) {
    if (m_DataSource != parent) {
      m_DataSource = parent;
      resetCache();
    }
  }

  public void setMode(Mode mode) {
    m_Mode = mode;
  }

  public Mode getMode() {
    return m_Mode;
  }

  public void resetCache() {
    m_Schema = null;
    m_Timestamp = 0;
  }

  public IDataSource getParent() {
    return m_DataSource;
  }

  public String getFilename() {
    return m_Filename;
  }

  @Override
  public String getName() {
    return m_Name;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String getType() {
    return "Cache";
  }

  public void setExpiry(long expiry) {
    m_Expiry = expiry;
  }

  public long getExpiry() {
    return m_Expiry;
  }

  /**
   * Parameters come from placeholders in the cache filename, because prepareFile substitutes them
   * into that name on every push.
   */
  @Override
  public List<Parameter> getParameters() {
    ArgumentMap map = new ArgumentMap();
    map.extractParameters(m_Filename);
    return map.getParameters();
  }

  @Override
  public DataSchema getSchema() {
    // While m_Timestamp is 0, expired() is true, so the schema is fetched from the parent on every
    // call until a cache has been built.
    if (m_Schema == null || expired()) {
      m_Schema = m_DataSource.getSchema();
    }
    return m_Schema;
  }

  @Override
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    if (m_Mode == Mode.DISABLED) {
      m_Log.debug("Disabled - bypassing cache");
      m_DataSource.pushTo(cxt, dl);
    }
    else if (m_Mode == Mode.CACHE) {
      if (m_Schema == null) {
        m_Schema = m_DataSource.getSchema();
      }
      // startData is sent before the file is prepared or built, so the listener is started even
      // when a later step fails.
      dl.startData(this);
      prepareFile(cxt);
      if (expired()) {
        m_Log.debug("Expired - building cache");
        // The builder is created only for its constructor's effect, and it is handed both the
        // cache file and the listener.
        new CacheBuilder(this, m_File, cxt, dl);
        m_Timestamp = System.currentTimeMillis();
      }
      else {
        m_Log.debug("Reading from cache");
        CacheReader2 cr = null;
        try {
          cr = new CacheReader2(this, m_File);
          DataSchema schema = cr.getSchema();
          // Compares the schema stored in the file with the parent's schema held in m_Schema; a
          // mismatch rebuilds the file instead of sending rows with the wrong columns.
          if (schema.equals(m_Schema)) {
            m_Log.debug("Cache schema is consistent: using cache");
            cr.pushTo(cxt, dl);
            cr.close();
          }
          else {
            cr.close();
            m_Log.debug("Cache schema is inconsistent: rebuilding cache");
            new CacheBuilder(this, m_File, cxt, dl);
            m_Timestamp = System.currentTimeMillis();
          }
        }
        catch (Throwable ex) {
          if (cr != null) {
            try {
              cr.close();
            }
            catch (Throwable e) {
            }
          }
          m_Log.error("cache read error: " + ex, ex);
          m_Log.warn("Error reading from cache. Cache will be deleted");
          // Deleting the file and zeroing the schema and timestamp makes the next push rebuild
          // from the parent instead of re-reading a bad file.
          if (m_File != null) {
            boolean ok = m_File.delete();
            if (!ok) {
              m_Log.warn("Can't delete cache");
            }
          }
          m_Schema = null;
          m_Timestamp = 0;
          throw new DataException("Error reading from cache: " + ex, ex);
        }
      }
    }
    else if (m_Mode == Mode.STAGE) {
      dl.startData(this);
      prepareFile(cxt);
      m_Log.debug("Staging");
      // A null listener means the builder only writes the file; the rows are then read back and
      // forwarded, so every push in this mode rebuilds the file.
      new CacheBuilder(this, m_File, cxt, null);
      m_Log.debug("Forwarding");
      CacheReader2 cr = null;
      try {
        cr = new CacheReader2(this, m_File);
        cr.pushTo(cxt, dl);
        cr.close();
      }
      catch (Throwable ex) {
        if (cr != null) {
          try {
            cr.close();
          }
          catch (Throwable e) {
          }
        }
        m_Log.warn("Error reading from stage. Stage will be deleted");
        m_Log.error("cache read error: " + ex, ex);
        if (m_File != null) {
          m_File.delete();
        }
        m_Schema = null;
        m_Timestamp = 0;
        throw new DataException("Error reading from cache: " + ex, ex);
      }
    }
  }

  protected boolean expired() {
    boolean ret;
    // A timestamp of 0 means no cache has been built or found on disk, so it always counts as
    // expired; an m_Expiry of 0 means a built cache never expires.
    if (m_Timestamp == 0) {
      ret = true;
    }
    else if (m_Expiry == 0) {
      ret = false;
    }
    else {
      long now = System.currentTimeMillis();
      // m_Expiry is in seconds: with 60 and a cache built at 10:00:00, a check at 10:01:01 gives
      // 61000 > 60000, so the cache is rebuilt.
      ret = (now - m_Timestamp) > (m_Expiry * 1000);
    }
    m_Log.debug("Expired: " + ret);
    return ret;
  }

  private void prepareFile(PushContext cxt) {
    try {
      if (StringUtil.notEmpty(m_Filename)) {
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        //-------------------------------------------------------------
        // resolve params
        //-------------------------------------------------------------
        String filename = cxt.substitute(m_Filename);
        m_Log.debug("Cache filename resolves to " + filename);
        File file = new File(tempDir, filename);
        // Canonical paths reject names that resolve outside the temp directory after substitution,
        // such as "../x".
        if (!isInside(tempDir, file)) {
          throw new IllegalArgumentException("Cache filename " + filename + " is outside " + tempDir);
        }
        m_File = file;
      }
      else {
        // With no filename, a fresh temp file is created in java.io.tmpdir and its name is stored,
        // so later pushes resolve the same name there. The new file is empty, so it is not counted
        // as an existing cache below.
        File temp = File.createTempFile("Ensemble", "Cache");
        m_File = temp;
        m_Filename = temp.getName();
      }
    }
    catch (IOException ex) {
      m_Log.error("Can't create cache file: " + ex, ex);
      // An IOException from createTempFile or getCanonicalPath is rethrown unchecked.
      throw new IllegalStateException("Can't create cache file: " + ex, ex);
    }
    // Only a non-empty file counts as a cache. Its modification time stands in for the build time,
    // so a file left from an earlier run is reused until it expires.
    if (m_File.exists() && m_File.length() > 0) {
      m_Log.debug("Existing cache found");
      m_Timestamp = m_File.lastModified();
    }
    else {
      m_Log.debug("No existing cache found");
    }
  }

  private static boolean isInside(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String path = file.getCanonicalPath();
    // The trailing separator stops a sibling such as "/tmp2/a" from matching a base of "/tmp".
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.startsWith(prefix);
  }

  private final String m_Name;
  private IDataSource m_DataSource;
  private DataSchema m_Schema;
  private Mode m_Mode;
  /**
   * Lifetime in seconds; 0 means the cache never expires.
   */
  private long m_Expiry;
  private String m_Filename;
  /**
   * Build time in milliseconds since the epoch; 0 means there is no valid cache.
   */
  private long m_Timestamp;
  private File m_File;
  private static final Logger m_Log = Logger.getLogger(CachedDataSource.class);
}
