/*
 * Encodes a UPC-A number in compressed UPC-E form. encode takes 11 or 12 digits, appends or
 * verifies the check digit when checked is true, and requires exactly 12 digits; convertToUPCE
 * then reduces the number-system, manufacturer and product digits to six. Those six are drawn with
 * parity taken from NS_0 or NS_1 by number system and check digit, between a 101 start guard and a
 * 010101 end guard, with 11-module margins on both sides.
 */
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
 * The UPCE implementation of the BarcodeStrategy interface.
 *
 */
public class UPCE implements BarcodeStrategy, Serializable {

	/**
	 * Parity patterns for number system 0, indexed by the check digit; character i sets odd or
	 * even parity for UPC-E digit i.
	 */
	public static final String[] NS_0 = {
		"EEEOOO",
		"EEOEOO",
		"EEOOEO",
		"EEOOOE",
		"EOEEOO",
		"EOOEEO",
		"EOOOEE",
		"EOEOEO",
		"EOEOOE",
		"EOOEOE"
	};

	/**
	 * Parity patterns used for any number system other than 0; convertToUPCE only lets 0 or 1
	 * through.
	 */
	public static final String[] NS_1 = {
		"OOOEEE",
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
		// Precondition: text has at least 11 characters, because checksum reads indices 10 down to
		// 0; encode ensures this before calling.
		int checkDigit = checksum(text);
		int len = text.length();
		
		int codeLen = getCodeLength();
		// 11 digits get the check digit appended; 12 digits have their last digit compared with
		// the computed one.
		if (len == codeLen - 1)
		{
			text = text + (new Integer(checkDigit)).toString();
		}
		else if (len == codeLen)
		{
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

	public int checksum(String data) 
	throws BarcodeException {
		int codeLen = getCodeLength();
		
		// Calculate the checksum digit using the "mod 10" algorithm

		char arr[] = data.toCharArray();
		boolean odd = true;
		int total = 0;

		// Starts at index 10, so the check digit at index 11 is left out and the digit next to it
		// gets weight 3. Example: 01200000789 sums 27+8+21+6+1 = 63, giving check digit 7.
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

		// A total that is a multiple of 10 yields 0, not 10.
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

	/**
	 * Barcode length. Can be overriden by sub-classes.
	 */
	protected int getCodeLength()
	{
		return 12;
	}

	@Override
	public EncodedBarcode encode(String text, boolean checked)
		throws BarcodeException
	{
		// UPCA, unlike EAN13, has the check digit on digit 12.

		int len = text.length();
		int codeLen = getCodeLength();
		// When checked is false, augmentWithChecksum is skipped, so checkLength demands exactly 12
		// digits including the check digit.
		if (len < codeLen - 1)
		{
			throw new BarcodeException("Invalid length: " + len);
		}
		
		if (checked) text = augmentWithChecksum(text);
		
		checkLength(text);
		
		// Runs before the parity lookup, so numbers that cannot be compressed or use number system
		// 2 to 9 throw here.
		String upce = convertToUPCE(text);

		int numberSystem = text.charAt(0) - '0';
		
		int checksum = text.charAt(11) - '0';
		// Example: number system 0 with check digit 7 selects EOEOEO.
		String rule = numberSystem == 0 ? NS_0[checksum] : NS_1[checksum];

		List<BarcodeElement> elements = new ArrayList<BarcodeElement>();

		// Add left margin

		elements.add(be(getMarginWidth(), false));

		// Add end left guard

		BarcodeElement[] leftGuard = getLeftGuard();
		for (int i = 0; i < leftGuard.length; i++)
		{
			elements.add(leftGuard[i]);
		}

		// Add left. NOTE: only 6 digits in UPCE

		BarcodeElement[] left = getLeft(upce, rule);
		// UPC-E has no centre guard, so the end guard follows the six digits directly.
		for (int i = 0; i < left.length; i++)
		{
			elements.add(left[i]);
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

		String leftLabel = getLeftLabel(text, upce);
		String centerLabel = getCenterLabel(text, upce);
		String rightLabel = getRightLabel(text, upce);

		return new EncodedBarcode(array, leftLabel, centerLabel, rightLabel);
	}

	protected BarcodeElement[] getLeftGuard()
	{
		return elements("101");
	}

	protected BarcodeElement[] getLeft(String text, String rule)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++)
		{
			int digit = text.charAt(i) - '0';
			if (rule.charAt(i) == 'E')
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

	protected BarcodeElement[] getRightGuard()
	{
		// Six alternating modules, so elements() returns six elements of width 1.
		return elements("010101");
	}

	protected String getLeftLabel(String upca, String upce)
	{
		return upca.substring(0, 1);
	}

	protected String getCenterLabel(String upca, String upce)
	{
		// The centre label is the six compressed digits, not the UPC-A digits.
		return upce;
	}

	protected String getRightLabel(String upca, String upce)
	{
		return upca.substring(11, 12);
	}

	/**
	 * Run-length encodes a string of '1' (bar) and '0' (space) modules, merging equal neighbours
	 * into one element. Example: 0001101 becomes space 3, bar 2, space 1, bar 1. An empty string
	 * gives an empty array.
	 */
	protected BarcodeElement[] elements(String s)
	{
		int len = s.length();
		if (len == 0)
		{
			return new BarcodeElement[0];
		}
		
		List<BarcodeElement> list = new ArrayList<BarcodeElement>();

		BarcodeElement be = be((byte)1, s.charAt(0) == '1');
		list.add(be);

		for (int i = 1; i < len; i++)
		{
			boolean bar = (s.charAt(i) == '1');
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

	protected String convertToUPCE(String upca)
		throws BarcodeException
	{
		int number = upca.charAt(0) - '0';
		if (number > 1) throw new BarcodeException("Number system not supported");

		// manCode is digits 1 to 5 and prodCode digits 6 to 10; the check digit plays no part in
		// the compression.
		String manCode = upca.substring(1, 6);
		String prodCode = upca.substring(6, 11);

		// Rules are tried in order, so a later rule only sees codes that every earlier rule
		// rejected.
		if (
			((manCode.endsWith("000") || manCode.endsWith("100") || manCode.endsWith("200")) && prodCode.startsWith("00"))
		)
		{
			// Example: manCode 12000 with prodCode 00789 gives 12 + 789 + 0 = 127890; the last
			// digit keeps manCode's third digit.
			return manCode.substring(0, 2) + prodCode.substring(2, 5) + manCode.substring(2, 3);
		}

		if (
			(manCode.endsWith("00") && prodCode.startsWith("000"))
		)
		{
			// Reached only when manCode's last three digits are not 000, 100 or 200. Example:
			// 34500 with 00012 gives 345 + 12 + 3 = 345123.
			return manCode.substring(0, 3) + prodCode.substring(3, 5) + "3";
		}

		if (
			(manCode.endsWith("0") && prodCode.startsWith("0000"))
		)
		{
			// Example: 12340 with 00005 gives 1234 + 5 + 4 = 123454.
			return manCode.substring(0, 4) + prodCode.charAt(4) + "4";
		}

		if (
			!manCode.endsWith("0") && prodCode.startsWith("0000")
		)
		{
			int digit = prodCode.charAt(4) - '0';
			// Last product digits 0 to 4 are not accepted here and fall through to the exception.
			// Example: 12345 with 00007 gives 123457.
			if (digit >= 5 && digit <= 9)
			{
				return manCode + digit;
			}
		}

		throw new BarcodeException(upca + " can't be represented in UPCE");
	}

	private static Logger m_Log = Logger.getLogger(UPCE.class);

	/**
	 * Uses the same 3,1,3 weighting as checksum, but over every character from the last one, with
	 * no digit check or length limit; with 11 digits it matches checksum.
	 */
	public static int testChecksum(String data)
	{
		char arr[] = data.toCharArray();
		boolean odd = true;
		int total = 0;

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
