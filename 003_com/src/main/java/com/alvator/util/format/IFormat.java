package com.alvator.util.format;

/**
 * The format settings that FormatUtil turns into a java.text formatter. The type is "None",
 * "Number", "Currency", "Percent", "Percent100" or "Date/Time".
 */
public interface IFormat
{
	String getType();

	int getMinIntegerDigits();

	int getMaxIntegerDigits();

	int getMinFractionDigits();

	int getMaxFractionDigits();

	boolean isGroupingUsed();

	int getGroupingSize();

	boolean isDecimalSeparatorAlwaysShown();

	String getCustomPattern();

	String getDateFormat();

	String getTimeFormat();
}
