package com.alvator.util;

import java.lang.Character.UnicodeBlock;
import java.lang.Character.UnicodeScript;

/**
 * Writing-system tests on single characters.
 */
public final class CharUtil {
  public static boolean isHebrew(char ch) {
    return UnicodeScript.of(ch) == UnicodeScript.HEBREW;
  }

  public static boolean isArabic(char ch) {
    return UnicodeScript.of(ch) == UnicodeScript.ARABIC;
  }

  public static boolean isSyriac(char ch) {
    return UnicodeScript.of(ch) == UnicodeScript.SYRIAC;
  }

  /**
   * Han, kana, hangul and bopomofo, and the CJK and full-width punctuation blocks.
   */
  public static boolean isCJK(char ch) {
    switch (UnicodeScript.of(ch)) {
      case HAN:
      case HIRAGANA:
      case KATAKANA:
      case HANGUL:
      case BOPOMOFO:
        return true;
      default:
        UnicodeBlock b = UnicodeBlock.of(ch);
        return b == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
            || b == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
  }

  /**
   * Scripts whose letters join: Arabic, Hebrew and Syriac.
   */
  public static boolean isJoined(char ch) {
    return isArabic(ch) || isHebrew(ch) || isSyriac(ch);
  }

  private CharUtil() {
  }
}
