package com.alvator.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * This class provides the basic methods that convert a time string in different locale to a <code>Calendar</code>
 * instance. It also provides some basic methods that are helpful to parse user's time input, for example, guess
 * locale, format the time string, etc.
 * 
 */
public final class TimeStampParser {

	/**
	 * Each pattern is chosen by getInputFormat from the colon count and where the AM/PM marker
	 * sits; none has date fields.
	 */
	public static final String INPUT_FORMAT_1 = "HH:mm:ss";
	public static final String INPUT_FORMAT_2 = "HH:mm";
	public static final String INPUT_FORMAT_3 = "hh:mm:ss a";
	public static final String INPUT_FORMAT_4 = "hh:mm a";
	public static final String INPUT_FORMAT_5 = "hh a";
	public static final String INPUT_FORMAT_6 = "a hh:mm:ss";
	public static final String INPUT_FORMAT_7 = "a hh:mm";
	public static final String INPUT_FORMAT_8 = "a hh";

	/**
	 * Order matters: guessInputLocale returns the first locale in this list whose AM/PM marker
	 * occurs, so earlier entries win when two locales share a marker.
	 */
	private static List<Locale> m_CommonLocales = new ArrayList<Locale>();

	static {
		m_CommonLocales.add(Locale.ENGLISH);
		m_CommonLocales.add(Locale.SIMPLIFIED_CHINESE);
		m_CommonLocales.add(Locale.TRADITIONAL_CHINESE);
		m_CommonLocales.add(Locale.JAPANESE);
		m_CommonLocales.add(Locale.CANADA);
		m_CommonLocales.add(Locale.CANADA_FRENCH);
		m_CommonLocales.add(Locale.FRENCH);
		m_CommonLocales.add(Locale.GERMAN);
		m_CommonLocales.add(Locale.ITALIAN);
		m_CommonLocales.add(Locale.KOREAN);
	}

	/**
	 * Convert a time string to <code>Calendar</code> instance, the locale is auto guessed from <code>timeString</code>.
	 * 
	 * @param timeString a time string.
	 * @return a <code>Calendar</code> instance.
	 * @throws ParseException throws if the format of <code>timeString</code> is not supported.
	 */
	public static Calendar parseTime(String timeString) throws ParseException {

		if (StringUtil.isEmpty(timeString)) {
			throw new ParseException("Time string is empty.", 0);
		}

		// Determine the locale of the input string.
		Locale inputLocale = guessInputLocale(timeString);

		// Now parse the time string with the locale and format.
		return parseTime(timeString, inputLocale);
	}
	
	/**
	 * Convert a time string to <code>Calendar</code> instance, given <code>timeString</code> and <code>locale</code>.
	 * @param timeString a time string.
	 * @param locale a locale.
	 * @return a <code>Calendar</code> instance.
	 * @throws ParseException throws if the format of <code>timeString</code> is not supported.
	 */
	public static Calendar parseTime(String timeString, Locale locale) throws ParseException {
		
		// The time string cannot be null or empty.
		if (StringUtil.isEmpty(timeString)) {
			throw new ParseException("Time string is empty.", 0);
		}
		
		// A null locale falls back to guessing, which yields the machine default when no known
		// marker is found.
		if (locale == null) locale = guessInputLocale(timeString);
		
		// Format the input string.
		String normalizedString = normalizeString(timeString, locale);
		
		// Get format type.
		String formatStr = getInputFormat(normalizedString, locale);
		
		// Construct a simple date format instance.
		SimpleDateFormat format = new SimpleDateFormat(formatStr, locale);
		// No pattern has date fields, so the parsed Date lies on 1 January 1970 in the default
		// time zone. Only the time fields of the result carry input.
		Date date = format.parse(normalizedString);
		// The calendar uses the default time zone and locale, not the locale used for parsing.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Guess input locale from <code>timeString</code>
	 * 
	 * @param timeString The time string.
	 * @return the first common locale whose AM/PM string occurs in <code>timeString</code>, otherwise the default
	 *         locale.
	 * @throws IllegalArgumentException throws if the <code>timeString</code> is null or empty.
	 */
	public static Locale guessInputLocale(String timeString) {

		if (StringUtil.isEmpty(timeString)) {
			throw new IllegalArgumentException("Time string is empty.");
		}

		for (Locale locale : m_CommonLocales) {
			// Index 0 holds the AM marker and index 1 the PM marker.
			String[] amPmStrings = new DateFormatSymbols(locale).getAmPmStrings();
			// Only the all-lower and all-upper forms are tried, using default-locale case rules,
			// so mixed case such as "Pm" does not match.
			String[] patterns = new String[] { 
					amPmStrings[0].toLowerCase(Locale.getDefault()),
					amPmStrings[0].toUpperCase(Locale.getDefault()),
					amPmStrings[1].toLowerCase(Locale.getDefault()),
					amPmStrings[1].toUpperCase(Locale.getDefault()) };
			for (String pattern : patterns) {
				// A match anywhere in the string counts, not just at its start or end.
				if (timeString.indexOf(pattern) >= 0) {
					return locale;
				}
			}
		}

		// Find no match, return machine locale then.
		return Locale.getDefault();
	}

	/**
	 * Get the AM/PM position in the given time string.
	 * 
	 * @param timeString The time string.
	 * @param locale A Locale.
	 * @return A Pair containing the starting and ending position of AM/PM.
	 * @throws IllegalArgumentException Throws if the time string is empty or null.
	 */
	public static Pair<Integer, Integer> getAmPmIndex(String timeString, Locale locale) {
		
		if (StringUtil.isEmpty(timeString)) {
			throw new IllegalArgumentException("Time string is empty.");
		}

		// AM/PM strings, in lower and upper case.
		String[] amPmStrings = new String[4];
		String[] i18nAmPm = new DateFormatSymbols(locale).getAmPmStrings();
		amPmStrings[0] = i18nAmPm[0].toLowerCase(Locale.getDefault());
		amPmStrings[1] = i18nAmPm[1].toLowerCase(Locale.getDefault());
		amPmStrings[2] = i18nAmPm[0].toUpperCase(Locale.getDefault());
		amPmStrings[3] = i18nAmPm[1].toUpperCase(Locale.getDefault());
		
		// The order is lower AM, lower PM, upper AM, upper PM, and the first hit wins. The second
		// value is inclusive: "7:25 PM" gives (5, 6).
		for (String amPm : amPmStrings) {
			int beginIndex = timeString.indexOf(amPm);
			if (beginIndex >= 0) {
				return new Pair<Integer, Integer>(beginIndex, beginIndex + amPm.length() - 1);
			}			
		}
		
		// AM/PM not found.
		return null;
	}

	/**
	 * Check if the given time string ends with AM or PM, given the specified locale.
	 * @param timeString TimeString.
	 * @param locale A Locale.
	 * @return True if <code>timeString</code> ends with AM/PM in lower or upper case, otherwise return false.
	 */
	public static boolean endWithAmPm(String timeString, Locale locale) {
		Pair<Integer, Integer> amPmIndex = getAmPmIndex(timeString, locale);
		if (amPmIndex == null) {
			return false;
		}
		
		// For "7:25 PM" the length is 7 and the end index is 6, so this is true.
		return amPmIndex.second == timeString.length() - 1;
	}
	
	/**
	 * Check if given time string begins with AM or PM, given the specified locale.
	 * @param timeString TimeString.
	 * @param locale A Locale.
	 * @return True if <code>timeString</code> begins with AM/PM in lower or upper case, otherwise return false.
	 */
	public static boolean beginWithAmPm(String timeString, Locale locale) {
		Pair<Integer, Integer> amPmIndex = getAmPmIndex(timeString, locale);
		if (amPmIndex == null) {
			return false;
		}
		
		return amPmIndex.first == 0;
	}

	/**
	 * Trims the input string and separates AM/PM from the rest of it with spaces.
	 * 
	 * @param timeString string to be formated.
	 * @param locale A Locale.
	 * @return the formated time string.
	 * @throws IllegalArgumentException throws if <code>timeString</code> is null or empty.
	 */
	public static String normalizeString(String timeString, Locale locale) {
		if (StringUtil.isEmpty(timeString)) {
			throw new IllegalArgumentException("Time string is empty.");
		}

		// Remove the leading and trailing spaces.
		String result = timeString.trim();

		if (StringUtil.isEmpty(result)) {
			throw new IllegalArgumentException("Time string is empty.");
		}

		// The marker is searched for in the trimmed string, so its indexes refer to result.
		Pair<Integer, Integer> amPmIndex = getAmPmIndex(result, locale);

		// AM/PM string not found, we just return the trimmed string.
		if (amPmIndex == null) {
			return result;
		} else {
			// Get am/pm substring, it can be AM, PM, am or pm.
			String amPmString = result.substring(amPmIndex.first, amPmIndex.second + 1);

			StringBuffer resultBuffer = new StringBuffer(result);

			// "7:25PM" becomes "7:25 PM", and "PM7:25" becomes "PM 7:25". A space is only added
			// next to an existing neighbouring character.
			int indexBeforeAmPm = amPmIndex.first - 1;
			int indexAfterAmPm = amPmIndex.second + 1;

			StringBuffer newString = new StringBuffer();

			// Append space before AM/PM if necessary.
			if (indexBeforeAmPm >= 0 && result.charAt(indexBeforeAmPm) != ' ') {
				newString.append(' ');
			}

			newString.append(amPmString);

			// Append space after AM/PM if necessary.
			if (indexAfterAmPm < result.length() && result.charAt(indexAfterAmPm) != ' ') {
				newString.append(' ');
			}

			// Now replace am/pm string with the new string.
			resultBuffer.replace(amPmIndex.first, amPmIndex.second + 1, newString.toString());

			return resultBuffer.toString().trim();
		}
	}

	/**
	 * Get the input timestamp format.
	 * 
	 * @param s The input timestamp string.
	 * @param locale A Locale.
	 * @return The input format string.
	 * @throws IllegalArgumentException Throws if the input string is null or empty.
	 * @throws ParseException Throws if the time is not parsed.
	 */
	public static String getInputFormat(String s, Locale locale) throws ParseException  {

		// An empty string is reported as IllegalArgumentException, not ParseException.
		if (StringUtil.isEmpty(s)) {
			throw new IllegalArgumentException("Input string cannot be empty or null.");
		}

		// 12 format, time ends with am or pm.
		if (endWithAmPm(s, locale)) {
			// Time string with AM/PM eg. 7:25 PM.
			String[] tokens = s.split(":");
			if (tokens.length == 1) {
				return INPUT_FORMAT_5;
			} else if (tokens.length == 2) {
				return INPUT_FORMAT_4;
			} else if (tokens.length == 3) {
				return INPUT_FORMAT_3;
			}
		}

		// 12 format, time begins with am or pm.
		if (beginWithAmPm(s, locale)) {
			String[] tokens = s.split(":");
			if (tokens.length == 1) {
				return INPUT_FORMAT_8;
			} else if (tokens.length == 2) {
				return INPUT_FORMAT_7;
			} else if (tokens.length == 3) {
				return INPUT_FORMAT_6;
			}
		}

		// Otherwise treat it as 24 format.
		String[] tokens = s.split(":");
		// A single token without AM/PM, such as "19", matches no format and is rejected.
		if (tokens.length == 2) {
			return INPUT_FORMAT_2;
		} else if (tokens.length == 3) {
			return INPUT_FORMAT_1;
		}

		// It does not match any format, throws ParseException.
		throw new ParseException("The given time format is not supported: '" + s + "'.", 0);
	}

	/**
	 * Not instantiable, since all members are static.
	 */
	private TimeStampParser() {

	}
}
