package com.alvator.glint;

import com.alvator.ui.StandardColor;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * The color manager maintains a set of unique instances of glint color for encoding. This allows for reducing footprint
 * of the Glint object.
 * </p>
 * 
 */
public class ColorManager {

    /**
     * Lookup the requested color by name to obtain the respect glint color for glint encoding.
     * 
     * @param name
     *                 the name of the color.
     * @return Color the glint color which corresponds to the given name. the Color maybe shared and cannot be modified.
     */
    public static Color lookup(String name) {
        // Null or empty names give NONE and are never cached.
        if (StringUtil.isEmpty(name))
            return Color.NONE;
        Color c = COLORS.get(name);
        // The first lookup of a name resolves it through StandardColor and caches it under that
        // exact string. Later calls return the same shared instance, so callers must not modify
        // it.
        if (c == null) {
            java.awt.Color awtColor = StandardColor.lookup(name);
            c = Color.newInstance(awtColor);
            COLORS.put(name, c);
        }
        return c;
    }

    /**
     * Lookup the requested color by RGB value to obtain the respect glint color for glint encoding.
     * 
     * @param rgb
     *                the integer color value.
     * @return Color the glint color which corresponds to the given RGB value. the Color maybe shared and cannot be modified.
     */
    public static Color lookup(int rgb) {
        // Values looked up by number are not cached. Each call makes a new instance, except that
        // zero-alpha values return the shared NONE.
        Color c = Color.newInstance(rgb);
        return c;
    }

    private static final Map<String, Color> COLORS = new HashMap<String, Color>();
}
