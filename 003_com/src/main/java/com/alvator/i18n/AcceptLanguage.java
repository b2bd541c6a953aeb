/*
 * Models one Accept-Language entry as a Locale with a q preference. parse splits the text on ';',
 * turns the tag part into a Locale by counting '-' subtags, and reads the optional q part,
 * defaulting to 1. toString writes the tag back, leaving out q when it equals 1. compareTo orders
 * entries by preference alone, which is what sorting in AcceptLanguageHeader relies on.
 */
package com.alvator.i18n;

import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * Immutable
 * 
 */
public class AcceptLanguage implements Comparable<AcceptLanguage> {

  /**
   * An entry with exactly this preference prints with no ";q=" suffix.
   */
  public static final Float DEFAULT_PREFERENCE = Float.valueOf("1");

  private Locale m_Locale;

  private Float m_Preference;

  public AcceptLanguage(Locale locale) {
    this(locale, DEFAULT_PREFERENCE);
  }

  public AcceptLanguage(Locale locale, Float preference) {
    m_Locale = locale;
    m_Preference = preference;

    // The fields are set before this check, but a failed check throws, so no instance without a
    // language escapes.
    if (StringUtil.isEmpty(locale.getLanguage())) {
      throw new IllegalArgumentException("There is no language setting in the given locale.");
    }
  }

  @Override
  public String toString() {
    StrBuffer result = new StrBuffer();

    String language = m_Locale.getLanguage();
    String country = m_Locale.getCountry();
    String variant = m_Locale.getVariant();

    result.append(language);

    if (StringUtil.notEmpty(country)) {
      result.append("-");
      result.append(country);
    }

    if (StringUtil.notEmpty(variant)) {
      result.append("-");
      result.append(variant);
    }

    // Float.equals compares values: q 1.0 gives "en-US", and 0.8 gives "en-US;q=0.8".
    if (!DEFAULT_PREFERENCE.equals(m_Preference)) {
      result.append(";q=");
      result.append(m_Preference.toString());
    }

    return result.toString();
  }

  @Override
  public int compareTo(AcceptLanguage other) {
    // Locales play no part, so two entries with equal q compare as 0.
    return m_Preference.compareTo(other.getPreference());
  }

  public Locale getLocale() {
    return m_Locale;
  }

  public Float getPreference() {
    return m_Preference;
  }

  /**
   * 
   * @param languageTag
   *          1*8ALPHA *("-" 1*8alphanum) , and ISO 3166-1
   */
  public static AcceptLanguage parse(String languageTag) throws ParseException {
    if (StringUtil.isEmpty(languageTag)) {
      throw new ParseException("The language-tag is empty.", 0);
    }

    // For example, " en-US;q=0.8" becomes ["en-US", "q=0.8"].
    String[] temp = languageTag.trim().split(";");

    Locale locale = parseLocale(temp[0]);

    Float preference = DEFAULT_PREFERENCE;

    // Exactly two parts are needed. "en;q=0.5;x" has three, so it keeps the default preference.
    if (temp.length == 2) {
      preference = prasePreference(temp[1]);
    }

    return new AcceptLanguage(locale, preference);
  }

  /**
   * Any malformed input falls back to 1 instead of failing. "q=0.5" gives 0.5, while "q=abc" or
   * "q" gives 1. The name before '=' is not checked, and the value is not range-checked.
   */
  private static Float prasePreference(String preferenceString) {
    if (StringUtil.isEmpty(preferenceString)) {
      return DEFAULT_PREFERENCE;
    }

    String[] temp = preferenceString.split("=");

    if (temp.length != 2) {
      return DEFAULT_PREFERENCE;
    }

    try {
      return Float.valueOf(temp[1].trim());
    }
    catch (NumberFormatException e) {
      return DEFAULT_PREFERENCE;
    }
  }

  private static Locale parseLocale(String languageTag) throws ParseException {
    if (StringUtil.isEmpty(languageTag)) {
      throw new ParseException("The language-tag is empty.", 0);
    }

    String[] subTags = languageTag.split("-");

    if (subTags.length == 1) {
      return new Locale(subTags[0]);
    }

    if (subTags.length == 2) {
      // A two-character second subtag is a country ("en-US"). Anything else becomes the variant,
      // so "de-1901" gives language de and variant 1901.
      if (subTags[1].length() == 2) {
        return new Locale(subTags[0], subTags[1]);
      }

      return new Locale(subTags[0], "", subTags[1]);
    }

    // With three or more subtags, a four-character second subtag goes into the variant and the
    // third into the country: "zh-Hant-TW" gives ("zh", "TW", "Hant").
    if (subTags[1].length() == 4) {
      return new Locale(subTags[0], subTags[2], subTags[1]);
    }

    // Any subtags after the third are dropped.
    return new Locale(subTags[0], subTags[1], subTags[2]);

  }
}
