/*
 * Holds the entries of an Accept-Language header in a list, which parse builds from the header
 * text or callers fill one entry at a time. getLocales sorts that list by falling weight and
 * returns the locales in that order. toString joins the entries' own text with commas, so after a
 * sort it writes the highest weight first.
 */
package com.alvator.v2.http.i18n;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A class representing an Accept-Language header field from a http request.
 * This consists of a list of @see AcceptLanguage instances.
 * 
 * @see java.util.Locale
 *
 */
public class AcceptLanguageHeader {
    private List<AcceptLanguage> m_AcceptList = new ArrayList<AcceptLanguage>();

    public void addAcceptLanguage( AcceptLanguage lang ) {
        m_AcceptList.add(lang);
    }

    public void addAcceptLanguages( List<AcceptLanguage> lang ) {
        m_AcceptList.addAll(lang);
    }

    public void sortByPreference() {
        // Reverses AcceptLanguage's natural order so higher weights come first; Collections.sort
        // is stable, so entries of equal weight keep the order they were added in, e.g.
        // "fr;q=0.5,de,en" becomes de, en, fr.
        Collections.sort(m_AcceptList, Collections.reverseOrder());
    }

    public List<Locale> getLocales() {
        // Sorts the stored list in place, so this call also changes the order toString produces
        // later.
        sortByPreference();
        List<Locale> result = new ArrayList<Locale>();
        for (AcceptLanguage lang : m_AcceptList) {
            result.add(lang.getLocale());
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        Iterator<AcceptLanguage> itor = m_AcceptList.iterator();
        while (itor.hasNext()) {
            result.append(itor.next().toString());
            if (itor.hasNext()) {
                result.append(',');
            }
        }
        return result.toString();
    }

    public static AcceptLanguageHeader parse( String header ) throws ParseException {
        AcceptLanguageHeader result = new AcceptLanguageHeader();
        // A null or blank header gives an empty header object, not an error.
        if (header == null || header.trim().length() == 0) {
            return result;
        }
        // Each comma-separated option is parsed on its own; a blank one raises ParseException and
        // is skipped, so "de,,en" yields two entries.
        String[] options = header.split(",");
        for (String temp : options) {
            try {
                AcceptLanguage lang = AcceptLanguage.parse(temp);
                result.addAcceptLanguage(lang);
            } catch (ParseException e) {
                // just ignore
            }
        }
        return result;
    }
}
