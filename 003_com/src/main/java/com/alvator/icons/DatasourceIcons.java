/*
 * Each icon is loaded once through IconLoader while the class initialises; a name without its
 * image gets the blank placeholder of the size given, 48 or 16.
 */
package com.alvator.icons;

import javax.swing.ImageIcon;

/**
 * Data source icons: the wizard-page image (48x48) and one 16x16 icon per source type.
 */
public final class DatasourceIcons
{
    private DatasourceIcons()
    {
    }

    /**
     * The only 48-pixel icon here, so its fallback is the 48-pixel blank.
     */
    public static final ImageIcon DATASOURCE_IMAGE = IconLoader.get("datasource_image", 48);
    public static final ImageIcon TABULAR = IconLoader.get("tabular", 16);
    public static final ImageIcon REFERENCE = IconLoader.get("reference", 16);
    public static final ImageIcon JAVA = IconLoader.get("java", 16);
    public static final ImageIcon XML = IconLoader.get("xml", 16);
    public static final ImageIcon XBASE = IconLoader.get("xbase", 16);
    public static final ImageIcon RANDOM = IconLoader.get("random", 16);
    public static final ImageIcon PROPERTIES = IconLoader.get("properties", 16);
    public static final ImageIcon LDAP = IconLoader.get("ldap", 16);
    public static final ImageIcon JDBC = IconLoader.get("jdbc", 16);
    /**
     * Loads the same image as ArchIcons.FILESYSTEM, but as a separate ImageIcon object.
     */
    public static final ImageIcon FILESYSTEM = IconLoader.get("filesystem", 16);
    public static final ImageIcon EXCEL = IconLoader.get("excel", 16);
    public static final ImageIcon CSV = IconLoader.get("csv", 16);
    public static final ImageIcon COMPOSITE = IconLoader.get("composite", 16);
    public static final ImageIcon BINARY = IconLoader.get("binary", 16);
}
