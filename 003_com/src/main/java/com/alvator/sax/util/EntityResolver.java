package com.alvator.sax.util;

/**
 * Objects registered under a key while one document is written.
 */
public interface EntityResolver
  {
  void setObject(String key, Object o);
  
  String getKey(String key);
  }
