package com.alvator.ui;

import java.awt.Color;

/**
 * Resolves the colour names used by the canvas; null for a name it does not know.
 */
public class ColorMap {
    private ColorMap() {
    }

    public static Color getColor(String name) {
        return StandardColor.lookup(name);
    }
}
