package com.alvator.icons;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * 16x16 icons of repository files by extension.
 */
public final class FileIcons
{
    private FileIcons()
    {
    }

    public static final ImageIcon MAP_FILE = IconLoader.get("file_map", 16);
    public static final ImageIcon SHP_FILE = IconLoader.get("file_shp", 16);
    public static final ImageIcon DBF_FILE = IconLoader.get("file_dbf", 16);

    /**
     * The icon of the extension (given without its dot, any case), or null for one without its
     * own icon.
     */
    public static ImageIcon getIcon(String ext)
    {
        return ext == null ? null : ICONS.get(ext.toLowerCase(Locale.ENGLISH));
    }

    private static final Map<String, ImageIcon> ICONS = new HashMap<String, ImageIcon>();

    static
    {
        ICONS.put("map", MAP_FILE);
        ICONS.put("shp", SHP_FILE);
        ICONS.put("dbf", DBF_FILE);
        for (String ext : new String[] { "csv", "xls", "xlsx" })
            ICONS.put(ext, IconLoader.get("file_" + ext, 16));
    }
}
