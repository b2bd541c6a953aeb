// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2;

/**
 * Registry of output renderers; the stand-in pipeline chooses its writer itself.
 */
public interface IRenderFactory
{
}
