package com.alvator.barcode;

import com.alvator.i18n.RBWrapper;

import java.util.ResourceBundle;

public class I18N
	{
	/**
	 * Barcode category and type labels.
	 */
	public static final ResourceBundle BARCODE = RBWrapper.getWrappedBundle ("i18n.barcode");
	}
