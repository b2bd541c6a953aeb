/*
 * Models one entry of an HTTP Accept-Language header as a Locale plus a quality weight, and
 * converts between that and its text form. parse splits the entry at ';', hands the tag to
 * parseLocale and the weight to prasePreference, then builds the instance, whose constructor
 * rejects a locale without a language. toString writes the entry back and leaves out a weight of
 * 1. compareTo orders entries by weight alone, and AcceptLanguageHeader relies on that to sort
 * them.
 */
package com.alvator.v2.http.i18n;

import java.text.ParseException;
import java.util.Locale;

/**
 * <p>
 * A class representing a language-range option in the accept-language header.
 * This consists of an ecoded language-range and an optional preference value.
 * </p>
 * <p>
 * If no preference value is encoded, the default value is 1.
 * <p>
 * 
 * @see java.util.Locale
 */

public class AcceptLanguage implements Comparable<AcceptLanguage>
{
    /**
     * Weight used when none is stated or the stated one cannot be read; toString also omits the
     * ";q=" part when the weight equals this value.
     */
    public static final Float DEFAULT_PREFERENCE = Float.valueOf("1");

    private Locale m_Locale;

    private Float m_Preference;

    public AcceptLanguage( Locale locale ) {
        this(locale, DEFAULT_PREFERENCE);
    }

    public AcceptLanguage( Locale locale, Float preference ) {
        m_Locale = locale;
        m_Preference = preference;
        // The locale must not be null, since getLanguage is called on it; a blank language throws
        // even though the fields were already set.
        if (isEmpty(locale.getLanguage())) {
            throw new IllegalArgumentException("There is no language setting in the given locale.");
        }
    }

    /**
     * Compares weights only, so entries for different languages with the same weight compare as 0.
     */
    public int compareTo( AcceptLanguage other ) {
        return m_Preference.compareTo(other.getPreference());
    }

    public Locale getLocale() {
        return m_Locale;
    }

    public Float getPreference() {
        return m_Preference;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String language = m_Locale.getLanguage();
        String country = m_Locale.getCountry();
        String variant = m_Locale.getVariant();

        result.append(language);
        if (notEmpty(country)) {
            result.append("-");
            result.append(country);
        }
        if (notEmpty(variant)) {
            result.append("-");
            result.append(variant);
        }
        // Float.equals compares values, so a weight of 1.0 is left out: en-US at 0.5 prints
        // "en-US;q=0.5", while at 1 it prints just "en-US".
        if (!DEFAULT_PREFERENCE.equals(m_Preference)) {
            result.append(";q=");
            result.append(m_Preference.toString());
        }
        return result.toString();
    }

    public static AcceptLanguage parse( String languageTag ) throws ParseException {
        if (isEmpty(languageTag)) {
            throw new ParseException("The language-tag is empty.", 0);
        }
        // "en-GB;q=0.8" splits into "en-GB" and "q=0.8"; a tag with no ';' gives one part and
        // keeps the default weight.
        String[] temp = languageTag.trim().split(";");
        Locale locale = parseLocale(temp[0]);
        Float preference = DEFAULT_PREFERENCE;
        // Only exactly two parts are read; a tag with further ';' segments keeps weight 1.
        if (temp.length == 2) {
            preference = prasePreference(temp[1]);
        }
        return new AcceptLanguage(locale, preference);
    }

    private static Float prasePreference( String preferenceString ) {
        if (isEmpty(preferenceString)) {
            return DEFAULT_PREFERENCE;
        }
        // "q=0.8" gives "0.8"; text without '=' or with more than one '=' yields the default, as
        // does a number that Float cannot parse.
        String[] temp = preferenceString.split("=");
        if (temp.length != 2) {
            return DEFAULT_PREFERENCE;
        }
        try {
            return Float.valueOf(temp[1].trim());
        } catch (NumberFormatException e) {

        }
        return DEFAULT_PREFERENCE;
    }

    private static Locale parseLocale( String languageTag ) throws ParseException {
        if (isEmpty(languageTag)) {
            throw new ParseException("The language-tag is empty.", 0);
        }
        // One subtag gives a language only ("de"); two give language plus country when the second
        // is two characters ("en-GB"), else language plus variant ("de-1996").
        String[] subTags = languageTag.split("-");
        if (subTags.length == 1) {
            return new Locale(subTags[0]);
        } else if (subTags.length == 2) {
            if (subTags[1].length() == 2) {
                return new Locale(subTags[0], subTags[1]);
            } else {
                return new Locale(subTags[0], "", subTags[1]);
            }
        } else if (subTags[1].length() == 4) {
            return new Locale(subTags[0], subTags[2], subTags[1]);
        } else {
            return new Locale(subTags[0], subTags[1], subTags[2]);
        }
    }
    
    /**
     * @param s
     * @return True if the String contains no visible characters.
     */
    private static boolean isEmpty( String s ) {
        return (s == null) || (s.trim().length() == 0);
    }
    
    private static boolean notEmpty( String s ) {
        return (s != null) && (s.trim().length() > 0);
    }
}
