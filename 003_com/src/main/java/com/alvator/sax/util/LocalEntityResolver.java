package com.alvator.sax.util;

import java.util.HashMap;
import java.util.Map;

/**
 * An EntityResolver over a map, living as long as one writer.
 */
public class LocalEntityResolver
  implements EntityResolver
  {
  @Override
  public void setObject(final String key, final Object o)
    {
    m_Objects.put(key, o);
    }
  
  /**
   * The key when an object is registered under it, else null.
   */
  @Override
  public String getKey(final String key)
    {
    return m_Objects.containsKey(key) ? key : null;
    }
  
  private final Map<String, Object> m_Objects = new HashMap<String, Object>();
  }
