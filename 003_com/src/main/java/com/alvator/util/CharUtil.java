package com.alvator.util;

/**
 * Script tests for text layout.
 */
public final class CharUtil
   {
   private CharUtil()
      {
      }

   public static boolean isHebrew(char ch)
      {
      return script(ch) == Character.UnicodeScript.HEBREW;
      }

   public static boolean isArabic(char ch)
      {
      return script(ch) == Character.UnicodeScript.ARABIC;
      }

   public static boolean isSyriac(char ch)
      {
      return script(ch) == Character.UnicodeScript.SYRIAC;
      }

   /**
    * Chinese, Japanese and Korean characters, which may break a line anywhere.
    */
   public static boolean isCJK(char ch)
      {
      Character.UnicodeScript s = script(ch);
      return s == Character.UnicodeScript.HAN || s == Character.UnicodeScript.HIRAGANA
         || s == Character.UnicodeScript.KATAKANA || s == Character.UnicodeScript.HANGUL
         || s == Character.UnicodeScript.BOPOMOFO;
      }

   /**
    * Scripts whose letters join their neighbours: Arabic, Hebrew and Syriac.
    */
   public static boolean isJoined(char ch)
      {
      return isArabic(ch) || isHebrew(ch) || isSyriac(ch);
      }

   private static Character.UnicodeScript script(char ch)
      {
      return Character.UnicodeScript.of(ch);
      }
   }
