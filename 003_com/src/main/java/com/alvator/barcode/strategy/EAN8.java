/*
 * Encodes EAN-8 by reusing EAN13's encode, checksum and guards with a code length of 8, so 7
 * digits get a check digit appended and 8 digits are verified. All four left digits use odd parity
 * with no first-digit rule, the right four use RIGHT, and the whole string is the centre label.
 */
package com.alvator.barcode.strategy;

import com.dragontechnology.barcode.BarcodeElement;

/**
 * 
 * The EAN8 implementation of the BarcodeStrategy interface.
 *
 */
public class EAN8 extends EAN13 {

	/**
	 * Barcode length.
	 * 
	 * @return 8
	 */
	@Override
	protected int getCodeLength()
	{
		return 8;
	}
	
	@Override
	protected BarcodeElement[] getLeft(String text)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++)
		{
			int digit = text.charAt(i) - '0';
			sb.append(LEFT_ODD[digit]);
		}

		return elements(sb.toString());
	}

	@Override
	protected BarcodeElement[] getRight(String text)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 4; i < 8; i++)
		{
			int digit = text.charAt(i) - '0';
			sb.append(RIGHT[digit]);
		}
		return elements(sb.toString());
	}

	@Override
	protected String getLeftLabel(String text)
	{
		// No left extension
		return null;
	}

	@Override
	protected String getCenterLabel(String text)
	{
		return text;
	}
	
	public static void main(String args[])
		throws Exception
	{
	}

}
