// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2;

import com.alvator.report2.engine.Pipeline;

import java.util.Map;

public interface IPipelineFactory
{
  /**
   * A pipeline for the "mime-type" in props.
   */
  public Pipeline newPipeline(Map<String, String> props) throws RenderException;
}
