// Stand-in for a commercial barcode library that no registry serves: only the members the
// project's strategies (com.alvator.barcode.strategy) use. Own code.
package com.dragontechnology.barcode;

/**
 * One bar or space, width in modules.
 */
public class BarcodeElement
{
	public byte width;
	public boolean bar;
}
