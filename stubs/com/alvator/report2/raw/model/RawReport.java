// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw.model;

import com.alvator.data2.DataTable;
import com.alvator.v2.repository.FileObject;

import java.util.Map;

/**
 * A loaded report: its file, its name and its records (renderer settings are not kept).
 */
public class RawReport
{
  public RawReport(FileObject fo, String name, DataTable data)
  {
    m_FileObject = fo;
    m_Name = name;
    m_Data = data;
  }

  public FileObject getFileObject()
  {
    return m_FileObject;
  }

  public String getName()
  {
    return m_Name;
  }

  public DataTable getData()
  {
    return m_Data;
  }

  public boolean isCacheAllProperties()
  {
    return false;
  }

  public void setRenderDetailsMap(Map<String, RenderDetails> map)
  {
  }

  private final FileObject m_FileObject;
  private final String m_Name;
  private final DataTable m_Data;
}
