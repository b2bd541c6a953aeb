package com.alvator.data2.datasource.cache2;

import com.alvator.data2.DataSchema;

/**
 * Holds the in-memory caches by repository path and drops the expired ones.
 */
public interface ICacheManager
{
   ICache getCache(String cachePath, DataSchema schema, String memento);

   void addCache(ICache cache);

   void removeCache(ICache cache);

   void resetCache(String cachePath);

   void removeExpired();

   void setExpiryInterval(long interval);
}
