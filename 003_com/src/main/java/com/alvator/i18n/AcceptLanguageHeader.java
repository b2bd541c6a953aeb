/*
 * Keeps an ordered list of AcceptLanguage entries parsed from a comma-separated header. getLocales
 * sorts that list in place by descending preference before returning the locales. toString joins
 * the entries with commas in the current list order.
 */
package com.alvator.i18n;

import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AcceptLanguageHeader {

  private List<AcceptLanguage> m_AcceptList = new ArrayList<AcceptLanguage>();

  public AcceptLanguageHeader() {

  }

  public void addAcceptLanguage(AcceptLanguage lang) {
    m_AcceptList.add(lang);
  }

  public void addAcceptLanguages(List<AcceptLanguage> lang) {
    m_AcceptList.addAll(lang);
  }

  public void sortByPreference() {
    // reverseOrder puts the highest q first. The sort is stable, so entries with equal q keep the
    // order they were added in.
    Collections.sort(m_AcceptList, Collections.reverseOrder());
  }

  public List<Locale> getLocales() {
    // This reorders the stored list itself, so toString afterwards reflects the sorted order.
    sortByPreference();

    List<Locale> result = new ArrayList<Locale>();

    for (AcceptLanguage lang : m_AcceptList) {
      result.add(lang.getLocale());
    }

    return result;
  }

  @Override
  public String toString() {
    StrBuffer result = new StrBuffer();

    Iterator<AcceptLanguage> itor = m_AcceptList.iterator();

    while (itor.hasNext()) {
      result.append(itor.next().toString());
      if (itor.hasNext()) {
        result.append(',');
      }
    }

    return result.toString();
  }

  public static AcceptLanguageHeader parse(String header) throws ParseException {
    AcceptLanguageHeader result = new AcceptLanguageHeader();

    // A null or empty header yields an empty list, not an error.
    if (StringUtil.isEmpty(header)) {
      return result;
    }

    String[] options = header.split(",");

    // An entry that fails to parse is skipped: "en,,fr;q=0.5" yields en and fr. Surrounding spaces
    // are trimmed by AcceptLanguage.parse.
    for (String option : options) {
      try {
        AcceptLanguage lang = AcceptLanguage.parse(option);
        result.addAcceptLanguage(lang);
      }
      catch (ParseException e) {
        // Ignore
      }
    }

    return result;
  }
}
