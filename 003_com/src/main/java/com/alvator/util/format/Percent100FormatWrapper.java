package com.alvator.util.format;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Formats values that are already percentages (30 for 30%) through a percent format, which
 * multiplies by 100 itself: the value is divided by 100 first, and multiplied back on parsing.
 */
public class Percent100FormatWrapper extends NumberFormat
{
	public Percent100FormatWrapper(NumberFormat percent)
	{
		m_Format = percent;
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		return m_Format.format(number / 100, toAppendTo, pos);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
		return m_Format.format(number / 100.0, toAppendTo, pos);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition)
	{
		Number n = m_Format.parse(source, parsePosition);
		return n == null ? null : Double.valueOf(n.doubleValue() * 100);
	}

	private final NumberFormat m_Format;
}
