/*
 * Keeps each value with its type name in a LinkedHashMap, so getPropertyNames and toString list
 * names in the order they were first set; the typed setters wrap values as Entry objects and the
 * getters unwrap them.
 */
package com.alvator.job;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory job info, in insertion order. A missing number reads as 0, a missing string as null.
 */
public class JobInfo implements IJobInfo
{
  public String getString(String name)
  {
    Entry e = getEntry(name);
    return e == null ? null : e.getString();
  }

  public int getInteger(String name)
  {
    Entry e = getEntry(name);
    // The entry must hold a Number: a name set with setString throws ClassCastException here, and
    // a Long is narrowed by intValue, so 4294967297L reads as 1.
    return e == null ? 0 : ((Number)e.getValue()).intValue();
  }

  public long getLong(String name)
  {
    Entry e = getEntry(name);
    return e == null ? 0L : ((Number)e.getValue()).longValue();
  }

  public String[] getPropertyNames()
  {
    return m_Entries.keySet().toArray(new String[0]);
  }

  public void setString(String name, String value)
  {
    setEntry(name, new Entry("String", value));
  }

  public void setInteger(String name, int value)
  {
    setEntry(name, new Entry("Integer", Integer.valueOf(value)));
  }

  public void setLong(String name, long value)
  {
    setEntry(name, new Entry("Long", Long.valueOf(value)));
  }

  public Entry getEntry(String name)
  {
    return m_Entries.get(name);
  }

  public void setEntry(String name, Entry entry)
  {
    // Setting an existing name replaces its entry but keeps its place in the order.
    m_Entries.put(name, entry);
  }

  public Map<String, Entry> getEntries()
  {
    // The live map, not a copy, so changes through it change this info.
    return m_Entries;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Entry> e : m_Entries.entrySet())
      sb.append(e.getKey()).append('=').append(e.getValue().getString()).append('\n');
    return sb.toString();
  }

  private final Map<String, Entry> m_Entries = new LinkedHashMap<String, Entry>();
}
