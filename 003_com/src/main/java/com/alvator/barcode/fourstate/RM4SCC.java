/*
 * Encodes text as four-state bars. Each digit or letter maps to four CodeElements from a static
 * table. A checksum character, taken from a 6 by 6 grid, is encoded the same way, and start and
 * stop elements frame the result. Letters are uppercased before lookup, and getCode(String) and
 * calcChecksum reject anything outside 0-9 and A-Z.
 */
package com.alvator.barcode.fourstate;

import static com.alvator.barcode.fourstate.CodeElement.ASC;
import static com.alvator.barcode.fourstate.CodeElement.BAR;
import static com.alvator.barcode.fourstate.CodeElement.DESC;
import static com.alvator.barcode.fourstate.CodeElement.NONE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RM4SCC
{
	private static Map<Character, List<CodeElement>> m_Map;
	
	/**
	  * @param s the text to encode
	  * @return the bars, with start, checksum and stop added
	  * @throws IllegalArgumentException if the text has an invalid character
	  */
	public static List<CodeElement> getCode (String s)
	{
		// Only outer whitespace is trimmed, so a space inside the text has no mapping and throws.
		// The result has 4 elements per character, plus 4 for the checksum and 2 for start and
		// stop, e.g. 14 for "1A".
		String test = s.trim();
		List<CodeElement> list = new ArrayList<CodeElement>();
		int len = test.length();
		for (int i = 0; i < len; i ++)
		{
			List<CodeElement> part = getCode(test.charAt(i));
			if (part == null)
			{
				throw new IllegalArgumentException("Invalid character: " + test.charAt(i) + " in barcode string");
			}
			list.addAll(part);
		}
		list.addAll(getCode(calcChecksum(test)));
		list.add(0, START);
		list.add(STOP);
		return list;
	}
	
	/**
	 * Returns null for characters missing from the table. The list is shared and fixed-size from
	 * Arrays.asList, so it must not be modified; getCode(String) copies it with addAll.
	 */
	public static List<CodeElement> getCode (char ch)
	{
		char upper = Character.toUpperCase(ch);
		return m_Map.get(upper);
	}
	
	/**
	 * Each character's position in CHECKSUM gives a row (idx / 6) and a column (idx % 6); the row
	 * and column sums, each taken mod 6, pick the result. For "1A", '1' at 8 gives row 1, column 2
	 * and 'A' at 17 gives row 2, column 5, so rows are 3 and columns 7, giving index 3*6+1 = 19,
	 * which is 'C'.
	 */
	public static char calcChecksum (String s)
	{
		int rows = 0;
		int cols = 0;
		int len = s.length();
		for (int i = 0; i < len; i ++)
		{
			int idx = CHECKSUM.indexOf(Character.toUpperCase(s.charAt(i)));
			if (idx < 0)
			{
				throw new IllegalArgumentException("Invalid character: " + s.charAt(i) + " in barcode string");
			}
			rows += idx / 6;
			cols += idx % 6;	
		}
		int idx = rows % 6 * 6 + cols % 6;
		return CHECKSUM.charAt(idx);
	}
	
	private static List<CodeElement> build (CodeElement... args)
	{
		return Arrays.asList(args);		
	}
	
	static
	{
		m_Map = new HashMap<Character, List<CodeElement>>();
		m_Map.put('0', build(NONE, NONE, BAR, BAR));
		m_Map.put('1', build(NONE, DESC, ASC, BAR));
		m_Map.put('2', build(NONE, DESC, BAR, ASC));
		m_Map.put('3', build(DESC, NONE, ASC, BAR));
		m_Map.put('4', build(DESC, NONE, BAR, ASC));
		m_Map.put('5', build(DESC, DESC, ASC, ASC));
		m_Map.put('6', build(NONE, ASC, DESC, BAR));
		m_Map.put('7', build(NONE, BAR, NONE, BAR));
		m_Map.put('8', build(NONE, BAR, DESC, ASC));
		m_Map.put('9', build(DESC, ASC, NONE, BAR));
		m_Map.put('A', build(DESC, ASC, DESC, ASC));
		m_Map.put('B', build(DESC, BAR, NONE, ASC));
		m_Map.put('C', build(NONE, ASC, BAR, DESC));
		m_Map.put('D', build(NONE, BAR, ASC, DESC));
		m_Map.put('E', build(NONE, BAR, BAR, NONE));
		m_Map.put('F', build(DESC, ASC, ASC, DESC));
		m_Map.put('G', build(DESC, ASC, BAR, NONE));
		m_Map.put('H', build(DESC, BAR, ASC, NONE));
		m_Map.put('I', build(ASC, NONE, DESC, BAR));
		m_Map.put('J', build(ASC, DESC, NONE, BAR));
		m_Map.put('K', build(ASC, DESC, DESC, ASC));
		m_Map.put('L', build(BAR, NONE, NONE, BAR));
		m_Map.put('M', build(BAR, NONE, DESC, ASC));
		m_Map.put('N', build(BAR, DESC, NONE, ASC));
		m_Map.put('O', build(ASC, NONE, BAR, DESC));
		m_Map.put('P', build(ASC, DESC, ASC, DESC));
		m_Map.put('Q', build(ASC, DESC, BAR, NONE));
		m_Map.put('R', build(BAR, NONE, ASC, DESC));
		m_Map.put('S', build(BAR, NONE, BAR, NONE));
		m_Map.put('T', build(BAR, DESC, ASC, NONE));
		m_Map.put('U', build(ASC, ASC, DESC, DESC));
		m_Map.put('V', build(ASC, BAR, NONE, DESC));
		m_Map.put('W', build(ASC, BAR, DESC, NONE));
		m_Map.put('X', build(BAR, ASC, NONE, DESC));
		m_Map.put('Y', build(BAR, ASC, DESC, NONE));
		m_Map.put('Z', build(BAR, BAR, NONE, NONE));
	}
	
	private static String CHECKSUM = "ZUVWXY501234B6789AHCDEFGNIJKLMTOPQRS";
	private static CodeElement START = ASC;
	private static CodeElement STOP = BAR;
	
}
