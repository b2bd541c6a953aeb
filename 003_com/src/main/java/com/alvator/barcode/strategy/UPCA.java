/*
 * Encodes UPC-A as an EAN-13 whose leading digit is 0, so EAN13 supplies the length rules, the
 * checksum and all-odd left parity from RULE[0]; the labels skip that added 0.
 */
package com.alvator.barcode.strategy;

import com.dragontechnology.barcode.BarcodeException;
import com.dragontechnology.barcode.EncodedBarcode;

/**
 * 
 * The UPCA implementation of the BarcodeStrategy interface.
 *
 */
public class UPCA extends EAN13 {

	@Override
	public EncodedBarcode encode(String text, boolean checked)
		throws BarcodeException
	{
		// A leading 0 adds nothing to the weighted sum, so the check digit stays the same.
		return super.encode("0" + text, checked);
	}

	@Override
	protected String getLeftLabel(String text)
	{
		return text.substring(1, 2);
	}

	@Override
	protected String getCenterLabel(String text)
	{
		String center = text.substring(2);
		return center.substring(0, 5) + " " + center.substring(5, 10);
	}

	@Override
	protected String getRightLabel(String text)
	{
		return text.substring(12);
	}
	
}
