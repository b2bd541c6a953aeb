// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderer settings of a report for one MIME type, in the order given.
 */
public class RenderDetails
{
  public void setMimeType(String mimeType)
  {
    m_MimeType = mimeType;
  }

  public String getMimeType()
  {
    return m_MimeType;
  }

  public void addParameter(Parameter p)
  {
    m_Parameters.add(p);
  }

  public List<Parameter> getParameters()
  {
    return m_Parameters;
  }

  private String m_MimeType;
  private final List<Parameter> m_Parameters = new ArrayList<Parameter>();
}
