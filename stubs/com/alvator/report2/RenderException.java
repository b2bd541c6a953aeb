// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2;

/**
 * A report could not be rendered.
 */
public class RenderException extends Exception
{
  public RenderException(String message)
  {
    super(message);
  }

  public RenderException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
