/*
 * Seven 16x16 icons, each loaded once through IconLoader during class initialisation and shared by
 * every user of its field; a missing image falls back to the 16-pixel blank.
 */
package com.alvator.icons;

import javax.swing.ImageIcon;

/**
 * General-purpose 16x16 icons.
 */
public final class StandardIcons
{
    /**
     * No instances: only the static fields are used.
     */
    private StandardIcons()
    {
    }

    public static final ImageIcon FOLDER = IconLoader.get("folder", 16);
    public static final ImageIcon RIGHT = IconLoader.get("right", 16);
    public static final ImageIcon LEFT = IconLoader.get("left", 16);
    public static final ImageIcon PADLOCK = IconLoader.get("padlock", 16);
    public static final ImageIcon HELP = IconLoader.get("help", 16);
    public static final ImageIcon FIND = IconLoader.get("find", 16);
    public static final ImageIcon CLASS = IconLoader.get("class", 16);
}
