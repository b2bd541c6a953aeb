// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2;

import com.alvator.report2.engine.Pipeline;

import java.util.Map;

public class PipelineFactory implements IPipelineFactory
{
  public Pipeline newPipeline(Map<String, String> props) throws RenderException
  {
    String mimeType = props.get("mime-type");
    if (mimeType == null) {
      throw new RenderException("missing mime type.");
    }
    return new Pipeline(mimeType);
  }
}
