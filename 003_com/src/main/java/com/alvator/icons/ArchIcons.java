package com.alvator.icons;

import javax.swing.ImageIcon;

/**
 * Icons of the designer shell.
 */
public final class ArchIcons
{
    private ArchIcons()
    {
    }

    public static final ImageIcon FILESYSTEM = IconLoader.get("filesystem", 16);
}
