// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw.model;

/**
 * Renderer settings of a report for one MIME type; the stand-in's pipeline renders without them.
 */
public class RenderDetails
{
  public void setMimeType(String mimeType)
  {
  }

  public void addParameter(Parameter p)
  {
  }
}
