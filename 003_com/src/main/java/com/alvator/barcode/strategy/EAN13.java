package com.alvator.barcode.strategy;

import com.dragontechnology.barcode.BarcodeElement;
import com.dragontechnology.barcode.BarcodeException;
import com.dragontechnology.barcode.BarcodeStrategy;
import com.dragontechnology.barcode.EncodedBarcode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * The EAN13 implementation of the BarcodeStrategy interface.
 *
 */
public class EAN13 implements BarcodeStrategy, Serializable {

	/**
	 * The parity rule for the six left-hand digits, selected by the first digit
	 * (O = odd parity, E = even parity).
	 */
	public static final String[] RULE = {
		"OOOOOO",
		"OOEOEE",
		"OOEEOE",
		"OOEEEO",
		"OEOOEE",
		"OEEOOE",
		"OEEEOO",
		"OEOEOE",
		"OEOEEO",
		"OEEOEO"
	};

	/**
	 * Left odd bars.
	 */
	public static final String[] LEFT_ODD = {
		"0001101",
		"0011001",
		"0010011",
		"0111101",
		"0100011",
		"0110001",
		"0101111",
		"0111011",
		"0110111",
		"0001011",
	};

	/**
	 * Left even bars.
	 */
	public static final String[] LEFT_EVEN = {
		"0100111",
		"0110011",
		"0011011",
		"0100001",
		"0011101",
		"0111001",
		"0000101",
		"0010001",
		"0001001",
		"0010111",
	};

	/**
	 * Flags the fact that the strategy requires the current barcode's checksum to be
	 * verified.
	 *  
	 * @return 1
	 */
	@Override
	public int requiresChecksum()
	{
		return 1;
	}

	/**
	 * Appends the check digit if it is missing, otherwise verifies it.
	 * Subclasses might impose their own rules on the barcode length.
	 *  
	 * @param text is the barcode data, with or without its check digit.
	 * @return the barcode data with the check digit.
	 *   
	 * @throws BarcodeException if the length is invalid, the data contains invalid characters or the
	 * calculated checksum doesn't match the check digit on the end of the data.
	 */
	protected String augmentWithChecksum(String text)
		throws BarcodeException
	{
		// Needs at least codeLen - 1 characters, which encode checks first. Any non-digit is
		// rejected here before either length branch runs.
		int checkDigit = checksum(text);
		int len = text.length();
		
		int codeLen = getCodeLength();
		if (len == codeLen - 1)
		{
			text = text + (new Integer(checkDigit)).toString();
		}
		else if (len == codeLen)
		{
			// A non-digit here falls outside 0 to 9, so it can never match and is reported as an
			// invalid check digit.
			int ch = text.charAt(len - 1) - '0';
			if (checkDigit != ch)
			{
				m_Log.warn("Invalid check digit: " + ch);
				throw new BarcodeException("Invalid check digit: " + ch);
			}
		}
		else
		{
			m_Log.warn("Invalid length: " + len);
			throw new BarcodeException("Invalid length: " + len);
		}
		
		return text;
	}

	/**
	 * Barcode length. Can be overriden by sub-classes.
	 */
	protected int getCodeLength()
	{
		return 13;
	}

	public int checksum(String data) 
	throws BarcodeException {
		int codeLen = getCodeLength();
		
		// Calculate the checksum digit using the "mod 10" algorithm

		char arr[] = data.toCharArray();
		boolean odd = true;
		int total = 0;

		// Walks from the position just before the check digit down to the first, weighting 3, 1,
		// 3, ... from the right, so a check digit already on the end is ignored. Example:
		// 000000000001 gives total 3 and check digit 7.
		for (int i = codeLen - 2; i >= 0; i--)
		{
			char ch = arr[i];
			if (ch < '0' || ch > '9')
			{
				m_Log.warn("Invalid character: '" + ch + "'");
				throw new BarcodeException("Invalid character: '" + ch + "'");
			}
			
			int digit = ch - '0';
			
			total += digit;
			if (odd)
			{
				total += digit;
				total += digit;
			}
			odd = !odd;
		}

		// A total already divisible by 10 gives 0 rather than 10, so the result is always a single
		// digit.
		return (total % 10) == 0 ? 0 : 10 - (total % 10);
	}

	/**
	 * Width of the margin on each side of the barcode.
	 * 
	 * @return 11
	 */
	protected byte getMarginWidth()
	{
		return 11;
	}

	/**
	 * Return text to go on barcode.
	 */
	protected String getBarcodeLabelText(String text)
	{
		// Drops the first character, e.g. 4006381333931 becomes 006381333931.
		return text.substring(1);
	}

	protected void checkLength(String text)
		throws BarcodeException
	{
		if (text.length() != getCodeLength())
		{
			m_Log.warn("Invalid length: " + text.length());
			throw new BarcodeException("Invalid length: " + text.length());
		}
	}

	@Override
	public EncodedBarcode encode(String text, boolean checked)
		throws BarcodeException
	{
		int len = text.length();
		int codeLen = getCodeLength();
		// checksum reads up to position codeLen - 2, so shorter text is rejected before it is
		// called.
		if (len < codeLen - 1)
		{
			throw new BarcodeException("Invalid length: " + len);
		}
		
		// With checked false the text must already hold all codeLen digits, and its check digit is
		// taken as given.
		if (checked) text = augmentWithChecksum(text);

		checkLength(text);

		// Each segment starts with the opposite colour to the one the previous segment ends on, so
		// bars and spaces keep alternating without merging. EAN-13 has 3 + 42 + 5 + 42 + 3 = 95
		// modules between the margins.
		List<BarcodeElement> elements = new ArrayList<BarcodeElement>();

		// Add left margin

		elements.add(be(getMarginWidth(), false));

		// Add end left guard

		BarcodeElement[] leftGuard = getLeftGuard();
		for (int i = 0; i < leftGuard.length; i++)
		{
			elements.add(leftGuard[i]);
		}

		// Add left

		BarcodeElement[] left = getLeft(text);
		for (int i = 0; i < left.length; i++)
		{
			elements.add(left[i]);
		}

		// Add centre guard

		BarcodeElement[] centre = getCentreGuard();
		for (int i = 0; i < centre.length; i++)
		{
			elements.add(centre[i]);
		}

		// Add right

		BarcodeElement[] right = getRight(text);
		for (int i = 0; i < right.length; i++)
		{
			elements.add(right[i]);
		}

		// Add end right guard

		BarcodeElement[] rightGuard = getRightGuard();
		for (int i = 0; i < rightGuard.length; i++)
		{
			elements.add(rightGuard[i]);
		}

		// Add right margin

		elements.add(be(getMarginWidth(), false));

		BarcodeElement[] array = new BarcodeElement[elements.size()];
		elements.toArray(array);

		String leftLabel = getLeftLabel(text);
		String centerLabel = getCenterLabel(text);
		String rightLabel = getRightLabel(text);

		return new EncodedBarcode(array, leftLabel, centerLabel, rightLabel);
	}

	protected BarcodeElement[] getLeftGuard()
	{
		return elements("101");
	}

	protected BarcodeElement[] getLeft(String text)
	{
		// The first digit gets no bars of its own; it only picks the odd/even pattern for digits 1
		// to 6. Example: first digit 4 uses OEOOEE, so digits 2, 5 and 6 take LEFT_EVEN.
		int digit = text.charAt(0) - '0';
		String rule = RULE[digit];

		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < 7; i++)
		{
			digit = text.charAt(i) - '0';
			if (rule.charAt(i - 1) == 'E')
			{
				sb.append(LEFT_EVEN[digit]);
			}
			else
			{
				sb.append(LEFT_ODD[digit]);
			}
		}

		return elements(sb.toString());
	}

	protected BarcodeElement[] getCentreGuard()
	{
		return elements("01010");
	}

	protected BarcodeElement[] getRight(String text)
	{
		StringBuffer sb = new StringBuffer();
		// Digits 7 to 12, including the check digit, all use the right-hand table with no parity
		// choice.
		for (int i = 7; i < 13; i++)
		{
			int digit = text.charAt(i) - '0';
			sb.append(RIGHT[digit]);
		}
		return elements(sb.toString());
	}

	protected BarcodeElement[] getRightGuard()
	{
		return elements("101");
	}

	protected String getLeftLabel(String text)
	{
		return text.substring(0, 1);
	}

	protected String getCenterLabel(String text)
	{
		// Example: 4006381333931 gives left label 4 and centre label 006381 333931.
		String center = text.substring(1);
		return center.substring(0, 6) + " " + center.substring(6);
	}

	protected String getRightLabel(String text)
	{
		// No right extension (2 or 5 digits)
		return null;
	}

	protected BarcodeElement[] elements(String s)
	{
		List<BarcodeElement> list = new ArrayList<BarcodeElement>();

		int len = s.length();

		BarcodeElement be = be((byte)1, s.charAt(0) == '1');
		list.add(be);

		for (int i = 1; i < len; i++)
		{
			boolean bar = (s.charAt(i) == '1');
			// A repeated character widens the last element in place. That element is already in
			// the list, so the list sees the new width. Example: 0001101 becomes space 3, bar 2,
			// space 1, bar 1.
			if (bar == be.bar)
			{
				be.width++;
			}
			else
			{
				be = be((byte)1, bar);
				list.add(be);
			}
		}

		BarcodeElement[] ret = new BarcodeElement[list.size()];
		list.toArray(ret);
		return ret;
	}

	protected BarcodeElement be(byte width, boolean bar)
	{
		BarcodeElement be = new BarcodeElement();
		be.width = width;
		be.bar = bar;
		return be;
	}

	/**
	 * Right code.
	 */
	public static final String[] RIGHT = {
		"1110010",
		"1100110",
		"1101100",
		"1000010",
		"1011100",
		"1001110",
		"1010000",
		"1000100",
		"1001000",
		"1110100",
	};

	private static Logger m_Log = Logger.getLogger(EAN13.class);
	
	public static int testChecksum(String data)
	{
		char arr[] = data.toCharArray();
		boolean odd = true;
		int total = 0;

		// Unlike checksum, this reads the whole string and weights its last character by 3, so
		// pass data without a check digit. Characters are not checked for being digits.
		for (int i = arr.length - 1; i >= 0; i--)
		{
			int digit = arr[i] - '0';
			total += digit;
			if (odd)
			{
				total += digit;
				total += digit;
			}
			odd = !odd;
		}

		return (total % 10) == 0 ? 0 : 10 - (total % 10);
	}
	
}
