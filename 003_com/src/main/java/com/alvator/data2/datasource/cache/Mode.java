/*
 * Fixed set of three cache modes with their display names; getInstance maps a name back to its
 * constant.
 */
package com.alvator.data2.datasource.cache;

public final class Mode {

  public static Mode getInstance(String name) {
    if (CACHE_NAME.equals(name)) {
      return CACHE;
    }
    else if (STAGE_NAME.equals(name)) {
      return STAGE;
    }
    // Null or any unrecognised name, as well as "Disabled", yields DISABLED.
    return DISABLED;
  }

  private Mode(String name) {
    m_Name = name;
  }

  @Override
  public String toString() {
    return m_Name;
  }

  private final String m_Name;

  public static final String CACHE_NAME = "Cache";
  public static final String STAGE_NAME = "Stage";
  public static final String DISABLED_NAME = "Disabled";

  public static final Mode CACHE = new Mode(CACHE_NAME);
  public static final Mode STAGE = new Mode(STAGE_NAME);
  public static final Mode DISABLED = new Mode(DISABLED_NAME);
}
