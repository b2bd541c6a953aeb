/*
 * Registry of in-memory caches keyed by repository path, where each path holds a list of caches
 * that differ by memento. It runs as a daemon thread started by the constructor, which calls
 * removeExpired every m_ExpiryInterval milliseconds. That scan drops caches that have expired or
 * whose path no longer exists in the Repository. All access to the map goes through synchronized
 * methods, so the scan and lookups from data sources never overlap.
 */
package com.alvator.data2.datasource.cache2;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataSchema;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class CacheManager extends Thread implements ICacheManager {

  public CacheManager() {
    super("CacheManager");
    setDaemon(true);
    start();
  }

  @Override
  public synchronized void resetCache(String cachePath) {
    m_Log.debug("Reset cachePath: " + cachePath);
    // Drops every cache for the path at once, whatever its memento.
    m_CacheMap.remove(cachePath);
  }

  @Override
  public void setExpiryInterval(long interval) {
    // The interval is in milliseconds, unlike the seconds used for data source expiry. Because the
    // field is volatile, the sleeping thread picks up the new value on its next pass.
    if (interval < 1000) {
      throw new IllegalArgumentException("Interval too small (<1000ms)");
    }
    m_ExpiryInterval = interval;
  }

  @Override
  public synchronized ICache getCache(String cachePath, DataSchema schema, String memento) {
    // The lookup also prunes: expired or schema-mismatched caches found here are removed, so a
    // path may end with an empty list, which stays in the map. If several caches match the
    // memento, the last one in the list is returned.
    List<ICache> caches = m_CacheMap.get(cachePath);
    if (caches == null) {
      return null;
    }

    // Removal waits until after the loop, because removing from the list while iterating over it
    // would fail the iterator.
    List<ICache> dead = new ArrayList<>();
    ICache ret = null;
    for (Iterator<ICache> it = caches.iterator(); it.hasNext();) {
      ICache cache = it.next();
      if (cache.hasExpired()) {
        m_Log.debug("Removing expired cache during lookup: " + cache);
        dead.add(cache);
        continue;
      }
      if (!cache.isConsistent(schema)) {
        m_Log.debug("Removing cache with inconsistent schema: " + cache);
        dead.add(cache);
        continue;
      }
      if (cache.isConsistent(memento)) {
        m_Log.debug("Cache found: " + cache);
        ret = cache;
      }
    }
    caches.removeAll(dead);
    return ret;
  }

  @Override
  public synchronized void addCache(ICache cache) {
    m_Log.debug("Adding cache: " + cache);
    String cachePath = cache.getCachePath();
    List<ICache> caches = m_CacheMap.get(cachePath);
    if (caches == null) {
      caches = new ArrayList<>();
      m_CacheMap.put(cachePath, caches);
    }
    caches.add(cache);
  }

  @Override
  public synchronized void removeCache(ICache cache) {
    m_Log.debug("Removing cache: " + cache);
    String cachePath = cache.getCachePath();
    List<ICache> caches = m_CacheMap.get(cachePath);
    if (caches != null) {
      caches.remove(cache);
    }
  }

  @Override
  public synchronized void removeExpired() {
    m_Log.debug("Starting regular scan for expired caches");
    Repository r = Elixir.get(Repository.class);

    List<ICache> dead = new ArrayList<>();
    for (Iterator<List<ICache>> mit = m_CacheMap.values().iterator(); mit.hasNext();) {
      List<ICache> caches = mit.next();
      for (Iterator<ICache> it = caches.iterator(); it.hasNext();) {
        ICache cache = it.next();
        if (cache.hasExpired()) {
          m_Log.debug("Removing expired cache: " + cache);
          dead.add(cache);
          continue;
        }
        String cachePath = cache.getCachePath();
        // If the Repository no longer finds the path, the file is gone, so its caches are removed
        // too.
        FileObject fo = r.getFile(cachePath);
        if (fo == null) {
          m_Log.debug("Removing deleted cache: " + cache);
          dead.add(cache);
        }
      }
      caches.removeAll(dead);
      // The dead list is reused for the next path.
      dead.clear();
    }
    m_Log.debug("Regular scan completed");
  }

  @Override
  public void run() {
    while (true) {
      removeExpired();
      try {
        // An interrupt is only logged and the loop carries on, so the thread runs until the JVM
        // exits.
        sleep(m_ExpiryInterval);
      }
      catch (InterruptedException e) {
        m_Log.warn("sleep interrupted");
      }
    }
  }

  private final Map<String, List<ICache>> m_CacheMap = new HashMap<>();
  private volatile long m_ExpiryInterval = EXPIRY_INTERVAL;

  private static final Logger m_Log = Logger.getLogger(CacheManager.class);

  public static final long EXPIRY_INTERVAL = 5 * 60000;  // five minutes
}
