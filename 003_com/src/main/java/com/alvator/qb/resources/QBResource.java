/*
 * Supplies the default localized texts as a ListResourceBundle, mapping display labels for
 * database kinds and join types to values. Each value comes from getText, which returns its
 * argument unchanged.
 */
package com.alvator.qb.resources;

import java.util.ListResourceBundle;

/**
 * Default resource localization.
 */
public class QBResource extends ListResourceBundle {
  /**
   * Return the contents table.
   */
  public Object[][] getContents() {
    return CONTENTS;
  }
  /**
   * Get original text as a resource translate key.
   */
  private static String getText(String key) {
    // Returns the key unchanged, so each value in CONTENTS is exactly the literal written beside
    // it.
    return key;
  }

  /**
   * Each row is a key followed by its value, e.g. the key "MS SQL" looks up "MS-SQL".
   */
  static final Object[][] CONTENTS =
    {
        {"DB2 JCC",          getText("DB2-JCC")},
        {"DB2 Net",          getText("DB2-Net")},
        {"DB2 App",          getText("DB2-App")},
        {"Hypersonic SQL",   getText("Hypersonic-SQL")},
        {"Microsoft Access", getText("Microsoft-Access")},
        {"SQL99",            getText("SQL99")},
        {"Oracle",           getText("Oracle")},
        {"MS SQL",           getText("MS-SQL")},
        {"Inner Join",       getText("Inner-Join")},
        {"Outer Join",       getText("Outer-Join")},
    };
}
