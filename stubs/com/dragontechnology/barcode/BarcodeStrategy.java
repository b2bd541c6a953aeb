// Stand-in for a commercial barcode library that no registry serves: only the members the
// project's strategies (com.alvator.barcode.strategy) use. Own code.
package com.dragontechnology.barcode;

/**
 * Turns barcode text into bars and spaces.
 */
public interface BarcodeStrategy
{
	/**
	 * Non-zero if the text carries a check digit that must be verified or added.
	 */
	int requiresChecksum();

	EncodedBarcode encode(String text, boolean checked) throws BarcodeException;
}
