/*
 * Two 16x16 icons, loaded once through IconLoader when the class initialises.
 */
package com.alvator.icons;

import javax.swing.ImageIcon;

/**
 * Icons of the data tools.
 */
public final class EnsembleIcons
{
    private EnsembleIcons()
    {
    }

    public static final ImageIcon REFRESH = IconLoader.get("refresh", 16);
    public static final ImageIcon FILTER = IconLoader.get("filter", 16);
}
