package com.alvator.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads com/alvator/icons/&lt;name&gt;.png; without that image, a blank placeholder of the given
 * size (16 or 48) stands in for it.
 */
final class IconLoader
{
    private IconLoader()
    {
    }

    static ImageIcon get(String name, int size)
    {
        URL url = IconLoader.class.getResource(name + ".png");
        if (url == null)
            url = IconLoader.class.getResource("blank" + size + ".png");
        return new ImageIcon(url);
    }
}
