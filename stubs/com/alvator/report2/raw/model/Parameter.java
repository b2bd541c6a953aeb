// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw.model;

/**
 * One key/value of a RenderDetails.
 */
public class Parameter
{
  public Parameter(String key, String value)
  {
  }
}
