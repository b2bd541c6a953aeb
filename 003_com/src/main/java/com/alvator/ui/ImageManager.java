package com.alvator.ui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path.
 */
public class ImageManager {
    private ImageManager() {
    }

    /**
     * The icon at the class path location (no leading slash), or null if there is none.
     */
    public static Icon getIconResource(String path) {
        URL url = ImageManager.class.getClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
