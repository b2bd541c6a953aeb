package com.alvator.util.format;

import com.alvator.data2.ArgumentMap;
import com.alvator.util.ClassUtil;
import org.apache.commons.lang3.time.FastDateFormat;
import com.alvator.util.StringUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public class FormatUtil
{

	public static boolean isNone(IFormat f)
	{
		if (f == null)
			return true;

		String type = f.getType();
		return type == null || "None".equals(type);
	}

	public static boolean notNone(IFormat f)
	{
		return !isNone(f);
	}

	/**
	 * Uses the same type mapping as buildFormatter but leaves the locale defaults untouched.
	 * Date/Time and unknown types give null, and type must not be null because equals is called on
	 * it.
	 */
	public static java.text.NumberFormat getDefaultNumberFormatter(String type, Locale locale)
	{
		if (type.equals("Currency"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
			return ret;
		}
		else if (type.equals("Number"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getNumberInstance(locale);
			return ret;
		}
		else if (type.equals("Percent"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getPercentInstance(locale);
			return ret;
		}
		else if (type.equals("Percent100"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getPercentInstance(locale);
			return new Percent100FormatWrapper(ret);
		}
		else
			return null;
	}

	public static Format buildFormatter(IFormat format, Locale loc)
	{
		// A null locale falls back to the JVM default locale.
		Locale locale = loc;
		if (locale == null)
			locale = Locale.getDefault();

		String type = format.getType();
		if (type.equals("Currency"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
			configNumberFormatter(ret, format);
			return ret;
		}
		else if (type.equals("Number"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getNumberInstance(locale);
			configNumberFormatter(ret, format);
			return ret;
		}
		else if (type.equals("Percent"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getPercentInstance(locale);
			configNumberFormatter(ret, format);
			return ret;
		}
		else if (type.equals("Percent100"))
		{
			DecimalFormat ret = (DecimalFormat) NumberFormat.getPercentInstance(locale);
			configNumberFormatter(ret, format);
			return new Percent100FormatWrapper(ret);
		}
		else if (type.equals("Date/Time"))
		{
			// A non-empty custom pattern takes precedence, and the date and time style names are
			// then ignored.
			String customPattern = format.getCustomPattern();
			if (StringUtil.notEmpty(customPattern)){
				ArgumentMap.ICallback callback = getSubstitution();
				if (callback != null)
					customPattern = ArgumentMap.substitute(customPattern, callback);
				return new SimpleDateFormat(customPattern, locale);
			}
			else
			{	
				// A style of -1 means that part is left out. For example, date "Long" with time
				// "None" gives a date-only DateFormat, and both "None" gives a NullFormat that
				// prints nothing.
				int date = getStyle(format.getDateFormat());

				int time = getStyle(format.getTimeFormat());

				Format ret = null;
				if (date == -1)
				{
					if (time == -1)
						return new NullFormat();
					ret = FastDateFormat.getTimeInstance(time, locale);
				}
				else if (time == -1)
					ret = DateFormat.getDateInstance(date, locale);
				else
					ret = FastDateFormat.getDateTimeInstance(date, time, locale);

				return ret;
			}
		}
		else
			return null;
	}

	private static ArgumentMap.ICallback getSubstitution()
	{
		// The callback is looked up by class name on every call, and both callers check the result
		// for null before substituting.
		return (ArgumentMap.ICallback) ClassUtil.newInstance("com.alvator.report2.logical.ReportSubstitution");
	}

	/**
	 * A custom pattern replaces the locale's pattern entirely, so symbols such as the currency
	 * sign appear only if the pattern contains them. Without a pattern, the digit and grouping
	 * settings from the IFormat are applied instead.
	 */
	private static void configNumberFormatter(NumberFormat nf, IFormat format)
	{
		String customPattern = format.getCustomPattern();
		if (StringUtil.notEmpty(customPattern))
		{
			
			ArgumentMap.ICallback callback = getSubstitution();
			if (callback != null)
				customPattern = ArgumentMap.substitute(customPattern, callback);

			if (nf instanceof DecimalFormat)
			{
				DecimalFormat df = (DecimalFormat) nf;
				df.applyPattern(customPattern);
				DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
				// Makes NaN print as the literal text NaN instead of the locale's NaN symbol.
				sym.setNaN("NaN");
				df.setDecimalFormatSymbols(sym);
			}
			else
				m_Log.warn("Can only apply custom pattern to a DecimalFormat");
		}
		else
		{
			// The steps run in order and any exception is only logged, so a failure leaves the
			// earlier settings in place. Setting the maximum after the minimum matters: with min 5
			// and max 3, the JDK lowers the minimum to 3.
			try
			{
				nf.setMinimumIntegerDigits(format.getMinIntegerDigits());
				nf.setMaximumIntegerDigits(format.getMaxIntegerDigits());
				nf.setMinimumFractionDigits(format.getMinFractionDigits());
				nf.setMaximumFractionDigits(format.getMaxFractionDigits());
				nf.setGroupingUsed(format.isGroupingUsed());
				DecimalFormat df = (DecimalFormat) nf;
				df.setGroupingSize(format.getGroupingSize());
				df.setDecimalSeparatorAlwaysShown(format.isDecimalSeparatorAlwaysShown());
				DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
				sym.setNaN("NaN");
				df.setDecimalFormatSymbols(sym);
			}
			catch (Exception ex)
			{
				m_Log.warn("configNumberFormatter: " + ex);
			}
		}
	}

	/**
	 * Turns a style name into a DateFormat constant. Null or "None" gives -1, and any unrecognised
	 * text falls back to SHORT.
	 */
	private static int getStyle(String s)
	{
		if (s == null || s.equals("None"))
			return -1;
		if (s.equals("Full"))
			return DateFormat.FULL;
		if (s.equals("Long"))
			return DateFormat.LONG;
		if (s.equals("Medium"))
			return DateFormat.MEDIUM;
		if (s.equals("Short"))
			return DateFormat.SHORT;

		return DateFormat.SHORT; // default
	}

	/**
	 * Formats every value as empty text by appending nothing, and parses nothing, returning null.
	 */
	private static class NullFormat extends Format
	{
		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
		{
			return toAppendTo;
		}

		@Override
		public Object parseObject(String source, ParsePosition pos)
		{
			return null;
		}
	}

	private static Logger m_Log = Logger.getLogger(FormatUtil.class);

}
