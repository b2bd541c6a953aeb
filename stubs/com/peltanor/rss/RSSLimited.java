// Stand-in for a commercial barcode engine that no registry serves: only the members that
// com.peltanor.rss.RSSExpanded uses. Own code.
package com.peltanor.rss;

/**
 * GS1 DataBar Limited; RSSExpanded takes only the DataBar members of RSS through it.
 */
public class RSSLimited extends RSS
{
	public RSSLimited()
	{
		super();
	}
}
