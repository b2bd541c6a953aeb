/*
 * Loads the base and arch bundles once for the default locale, and builds ResourceMaps with
 * BASE_MAP given as ARCH_MAP's first argument.
 */
package com.alvator.i18n;

import java.util.ResourceBundle;

public class Bundle
{
    public static final ResourceBundle BASE = RBWrapper.getWrappedBundle("i18n.base");    
    public static final ResourceBundle ARCH = RBWrapper.getWrappedBundle("i18n.arch");
    public static final ResourceMap BASE_MAP = new ResourceMap(null,BASE);
    public static final ResourceMap ARCH_MAP = new ResourceMap(BASE_MAP,ARCH);
}
