package com.alvator.barcode;

import javax.swing.JComponent;

/**
 * A component that paints a barcode.
 */
public interface IBarcodeBean
{
	public JComponent getComponent ();

	public void setCode (String code);

	public void setAngleDegrees (double degrees);
}
