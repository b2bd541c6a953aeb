/*
 * Maps colour names, "none" and "#rrggbb" text to Color values, and maps colours back to names. At
 * class load, a table of name and hex pairs fills one map keyed by a normalised name and another
 * keyed by RGB value, where the first name listed for an RGB value wins. lookup tries the hex form
 * first and the name map second; getColorName checks the NONE constant, then the RGB map, then
 * falls back to hex. The named constants are declared after the static block because static
 * initialisers run in textual order.
 */
package com.alvator.ui;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The named colours (the web colour names, matched without regard to case, spaces or
 * underscores), "none", and "#rrggbb" values.
 */
public class StandardColor {
    /** No colour: a fully transparent colour, compared by identity. */
    public static final Color NONE = new Color(0, 0, 0, 0);

    /**
     * Alternating entries: a display name, then its six hex digits, so the length is always even.
     */
    private static final String[] NAMES = {
        "AliceBlue", "f0f8ff", "AntiqueWhite", "faebd7", "Aqua", "00ffff", "Aquamarine", "7fffd4",
        "Azure", "f0ffff", "Beige", "f5f5dc", "Bisque", "ffe4c4", "Black", "000000",
        "BlanchedAlmond", "ffebcd", "Blue", "0000ff", "BlueViolet", "8a2be2", "Brown", "a52a2a",
        "BurlyWood", "deb887", "CadetBlue", "5f9ea0", "Chartreuse", "7fff00", "Chocolate", "d2691e",
        "Coral", "ff7f50", "CornflowerBlue", "6495ed", "Cornsilk", "fff8dc", "Crimson", "dc143c",
        "Cyan", "00ffff", "DarkBlue", "00008b", "DarkCyan", "008b8b", "DarkGoldenRod", "b8860b",
        "DarkGray", "a9a9a9", "DarkGreen", "006400", "DarkKhaki", "bdb76b", "DarkMagenta", "8b008b",
        "DarkOliveGreen", "556b2f", "DarkOrange", "ff8c00", "DarkOrchid", "9932cc", "DarkRed", "8b0000",
        "DarkSalmon", "e9967a", "DarkSeaGreen", "8fbc8f", "DarkSlateBlue", "483d8b",
        "DarkSlateGray", "2f4f4f", "DarkTurquoise", "00ced1", "DarkViolet", "9400d3",
        "DeepPink", "ff1493", "DeepSkyBlue", "00bfff", "DimGray", "696969", "DodgerBlue", "1e90ff",
        "FireBrick", "b22222", "FloralWhite", "fffaf0", "ForestGreen", "228b22", "Fuchsia", "ff00ff",
        "Gainsboro", "dcdcdc", "GhostWhite", "f8f8ff", "Gold", "ffd700", "GoldenRod", "daa520",
        "Gray", "808080", "Green", "008000", "GreenYellow", "adff2f", "HoneyDew", "f0fff0",
        "HotPink", "ff69b4", "IndianRed", "cd5c5c", "Indigo", "4b0082", "Ivory", "fffff0",
        "Khaki", "f0e68c", "Lavender", "e6e6fa", "LavenderBlush", "fff0f5", "LawnGreen", "7cfc00",
        "LemonChiffon", "fffacd", "LightBlue", "add8e6", "LightCoral", "f08080", "LightCyan", "e0ffff",
        "LightGoldenRodYellow", "fafad2", "LightGray", "d3d3d3", "LightGreen", "90ee90",
        "LightPink", "ffb6c1", "LightSalmon", "ffa07a", "LightSeaGreen", "20b2aa",
        "LightSkyBlue", "87cefa", "LightSlateGray", "778899", "LightSteelBlue", "b0c4de",
        "LightYellow", "ffffe0", "Lime", "00ff00", "LimeGreen", "32cd32", "Linen", "faf0e6",
        "Magenta", "ff00ff", "Maroon", "800000", "MediumAquaMarine", "66cdaa", "MediumBlue", "0000cd",
        "MediumOrchid", "ba55d3", "MediumPurple", "9370db", "MediumSeaGreen", "3cb371",
        "MediumSlateBlue", "7b68ee", "MediumSpringGreen", "00fa9a", "MediumTurquoise", "48d1cc",
        "MediumVioletRed", "c71585", "MidnightBlue", "191970", "MintCream", "f5fffa",
        "MistyRose", "ffe4e1", "Moccasin", "ffe4b5", "NavajoWhite", "ffdead", "Navy", "000080",
        "OldLace", "fdf5e6", "Olive", "808000", "OliveDrab", "6b8e23", "Orange", "ffa500",
        "OrangeRed", "ff4500", "Orchid", "da70d6", "PaleGoldenRod", "eee8aa", "PaleGreen", "98fb98",
        "PaleTurquoise", "afeeee", "PaleVioletRed", "db7093", "PapayaWhip", "ffefd5",
        "PeachPuff", "ffdab9", "Peru", "cd853f", "Pink", "ffc0cb", "Plum", "dda0dd",
        "PowderBlue", "b0e0e6", "Purple", "800080", "Red", "ff0000", "RosyBrown", "bc8f8f",
        "RoyalBlue", "4169e1", "SaddleBrown", "8b4513", "Salmon", "fa8072", "SandyBrown", "f4a460",
        "SeaGreen", "2e8b57", "SeaShell", "fff5ee", "Sienna", "a0522d", "Silver", "c0c0c0",
        "SkyBlue", "87ceeb", "SlateBlue", "6a5acd", "SlateGray", "708090", "Snow", "fffafa",
        "SpringGreen", "00ff7f", "SteelBlue", "4682b4", "Tan", "d2b48c", "Teal", "008080",
        "Thistle", "d8bfd8", "Tomato", "ff6347", "Turquoise", "40e0d0", "Violet", "ee82ee",
        "Wheat", "f5deb3", "White", "ffffff", "WhiteSmoke", "f5f5f5", "Yellow", "ffff00",
        "YellowGreen", "9acd32",
    };

    /**
     * Keys are the normalised names from key(), plus "none".
     */
    private static final Map<String, Color> BY_KEY = new HashMap<String, Color>();
    /**
     * Insertion-ordered; holds only the first name seen for each opaque RGB value.
     */
    private static final Map<Integer, String> BY_RGB = new LinkedHashMap<Integer, String>();

    static {
        for (int i = 0; i < NAMES.length; i += 2) {
            // Color(int) ignores the top byte and makes the colour opaque, so every stored colour
            // has alpha 255.
            Color c = new Color(Integer.parseInt(NAMES[i + 1], 16));
            BY_KEY.put(key(NAMES[i]), c);
            // Aqua and Cyan share 00ffff; Aqua comes first, so getColorName returns "Aqua" for
            // either one, while both names still look up.
            if (!BY_RGB.containsKey(c.getRGB())) {
                BY_RGB.put(c.getRGB(), NAMES[i]);
            }
        }
        // Added after the loop, so "none" resolves to the transparent NONE instance.
        BY_KEY.put("none", NONE);
    }

    /**
     * These run after the static block has filled BY_KEY; placed above it, they would read an
     * empty map and be null.
     */
    public static final Color CORAL = lookup("Coral");
    public static final Color PEACH_PUFF = lookup("PeachPuff");
    public static final Color SEASHELL = lookup("SeaShell");
    public static final Color WHEAT = lookup("Wheat");

    private StandardColor() {
    }

    private static String key(String name) {
        // For example, "Light Sea_Green" becomes "lightseagreen".
        return name.replace(" ", "").replace("_", "").toLowerCase(Locale.ENGLISH);
    }

    /**
     * The colour of a name or "#rrggbb" value, or null if it is not one.
     */
    public static Color lookup(String name) {
        return lookup(name, (Color) null);
    }

    /**
     * The colour of a name or "#rrggbb" value, or the default if it is not one.
     */
    public static Color lookup(String name, Color def) {
        if (name == null) {
            return def;
        }
        String s = name.trim();
        // Only the full seven-character form is parsed as hex; "#fff" fails this test, is not
        // found as a name, and returns def.
        if (s.startsWith("#") && s.length() == 7) {
            try {
                return new Color(Integer.parseInt(s.substring(1), 16));
            } catch (NumberFormatException ex) {
                // Non-hex digits, as in "#12345g", give the default rather than an exception.
                return def;
            }
        }
        Color c = BY_KEY.get(key(s));
        return c == null ? def : c;
    }

    /**
     * The colour's name, or "#rrggbb" for a colour that has none; "none" for NONE.
     */
    public static String getColorName(Color c) {
        // Compared by identity: a separate new Color(0, 0, 0, 0) is not NONE and is named
        // "#000000", since no stored colour is transparent.
        if (c == NONE) {
            return "none";
        }
        // getRGB includes alpha, so only opaque colours can match a name; c must not be null.
        String name = BY_RGB.get(c.getRGB());
        if (name != null) {
            return name;
        }
        // The mask keeps the 24 colour bits and %06x pads them, so dark blue 0x00008b that is not
        // exactly a listed value would still print six digits, e.g. "#00008a".
        return String.format("#%06x", c.getRGB() & 0xffffff);
    }
}
