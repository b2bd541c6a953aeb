// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw;

import com.alvator.report2.raw.model.RawReport;

public class CacheBuilder
{
  /**
   * The stand-in report has no style properties to gather, so there is nothing to cache.
   */
  public static void build(RawReport report)
  {
  }
}
