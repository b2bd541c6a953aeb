// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.engine;

import com.alvator.data2.DataSourceManager;
import com.alvator.report2.raw.model.RawReport;

/**
 * A loaded report as the source of a pipeline.
 */
public class RMLSource extends Source
{
  public RMLSource(RawReport report, DataSourceManager dsm)
  {
    m_Report = report;
  }

  public RawReport getReport()
  {
    return m_Report;
  }

  private final RawReport m_Report;
}
