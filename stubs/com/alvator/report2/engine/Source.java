// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * What a pipeline renders, with the request's parameters.
 */
public class Source
{
  public void addParameters(Map<String, String> params)
  {
    m_Parameters.putAll(params);
  }

  public Map<String, String> getParameters()
  {
    return m_Parameters;
  }

  private final Map<String, String> m_Parameters = new HashMap<String, String>();
}
