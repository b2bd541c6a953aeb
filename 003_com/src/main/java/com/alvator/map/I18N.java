/*
 * Holds the map module's resource bundle, loaded once when the class initialises, and a
 * ResourceMap that pairs it with Bundle.ARCH_MAP.
 */
package com.alvator.map;

import com.alvator.i18n.Bundle;
import com.alvator.i18n.RBWrapper;
import com.alvator.i18n.ResourceMap;

import java.util.ResourceBundle;

public class I18N
    {
    public static final ResourceBundle MAP = RBWrapper.getWrappedBundle ("i18n.map");
    public static final ResourceMap MAP_MAP = new ResourceMap (Bundle.ARCH_MAP, MAP);
    }
