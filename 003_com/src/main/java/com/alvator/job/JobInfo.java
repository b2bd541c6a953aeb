package com.alvator.job;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JobInfo keeps its entries in the order they were first set. Every setter goes through
 * setEntry, so a subclass sees each change there.
 */
public class JobInfo implements IJobInfo
{
  public JobInfo()
  {
  }

  public Entry getEntry(String name)
  {
    return m_Entries.get(name);
  }

  public void setEntry(String name, Entry entry)
  {
    m_Entries.put(name, entry);
  }

  public Map<String, Entry> getEntries()
  {
    return m_Entries;
  }

  /**
   * Null for a name that was never set.
   */
  public String getString(String name)
  {
    Entry e = m_Entries.get(name);
    return e == null ? null : e.getString();
  }

  /**
   * 0 for a name that was never set.
   */
  public int getInteger(String name)
  {
    return (int)getLong(name);
  }

  public long getLong(String name)
  {
    Entry e = m_Entries.get(name);
    return e == null ? 0 : e.getLong();
  }

  public String[] getPropertyNames()
  {
    return m_Entries.keySet().toArray(new String[m_Entries.size()]);
  }

  public void setString(String name, String value)
  {
    setEntry(name, new Entry(value));
  }

  public void setInteger(String name, int value)
  {
    setEntry(name, new Entry(value));
  }

  public void setLong(String name, long value)
  {
    setEntry(name, new Entry(value));
  }

  /**
   * One "name=value" per line, in the order the names were first set.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Entry> e : m_Entries.entrySet()) {
      sb.append(e.getKey()).append('=').append(e.getValue().getString()).append('\n');
    }
    return sb.toString();
  }

  private final Map<String, Entry> m_Entries = new LinkedHashMap<String, Entry>();
}
