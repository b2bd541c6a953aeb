package com.alvator.data2;

import com.alvator.i18n.RBWrapper;

import java.util.ResourceBundle;

/**
 * <p>An interface to the resource bundles.</p>
 */

public class I18N
{
    /**
     * Loaded once when the class initializes. DataType looks up keys of the form "DataType." plus
     * the type name here.
     */
    public static final ResourceBundle COREDATA =
        RBWrapper.getWrappedBundle("i18n.ensemble");
}
