// Stand-in for a commercial barcode library that no registry serves: only the members the
// project's strategies (com.alvator.barcode.strategy) use. Own code.
package com.dragontechnology.barcode;

public class BarcodeException extends Exception
{
	public BarcodeException(String msg)
	{
		super(msg);
	}
}
