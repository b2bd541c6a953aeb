/*
 * Loads the canvas string bundle once, through RBWrapper, when the class is first used.
 */
package com.alvator.canvas;

import com.alvator.i18n.RBWrapper;

import java.util.ResourceBundle;

public class I18N
    {
    /**
     * Canvas strings.
     */
    public static final ResourceBundle CANVAS = RBWrapper.getWrappedBundle ("i18n.canvas");
    }
