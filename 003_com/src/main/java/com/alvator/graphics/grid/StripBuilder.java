/*
 * Splits a string into Strip runs by character class so the grid can give each run its own span of
 * boxes. Ideograph mode isolates each CJK character and groups consecutive runs of the other
 * classes. All mode isolates every non-joined character and groups only consecutive joined-script
 * characters. Characters are classified through CharUtil via charMode.
 */
package com.alvator.graphics.grid;

import com.alvator.graphics.GlyphOrientation;
import com.alvator.graphics.WritingMode;
import com.alvator.util.CharUtil;

import java.util.ArrayList;
import java.util.List;

public class StripBuilder
{
	public static Strip[] buildStrips(String s, int mode, WritingMode base, GlyphOrientation orient)
	{	
		if (mode == GGrid.GRID_MODE_IDEOGRAPH)
		{
			return buildIdeographStrips(s, base, orient);
		}
		else
		{
			return buildAllStrips(s, base, orient);
		}
	}
	
	public static Strip[] buildIdeographStrips(String s, WritingMode base, GlyphOrientation orient)
	{
		List<Strip> list = new ArrayList<Strip>();
		
		boolean mergeLatinChars = true;
			
		// In vertical upright layout, each Latin character becomes its own strip and box;
		// otherwise Latin characters are merged into runs.
		if (base == WritingMode.TB_RL || base == WritingMode.TB_LR) 
		{
			mergeLatinChars = (orient != GlyphOrientation.UPRIGHT);
		}
		
		// Zero matches no strip type, but the buffer is empty at the first character, so nothing
		// is flushed.
		int charMode = 0;
		int len = s.length();
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);
			
			int newMode = charMode(ch);
	
			if (newMode == Strip.CJK) 
			{
				if (sb.length() > 0) {
					list.add(new Strip(sb.toString(), charMode));
					sb.setLength(0);
				}
					
				list.add(new Strip(String.valueOf(ch), newMode));
			} 
			else 
			{
				// Flushes the buffered run whenever the class changes; a run of only whitespace
				// trims to an empty strip.
				if (newMode != charMode && sb.length() > 0)
				{
					list.add(new Strip(sb.toString(), charMode));
					sb.setLength(0);
				}
					
				if (newMode == Strip.LATIN) 
				{
					if (mergeLatinChars == true) 
					{
						sb.append(ch);
					} 
					else 
					{
						list.add(new Strip(String.valueOf(ch), newMode));
					}
				} 
				else 
				{
					sb.append(ch);
				}
			}
			
			charMode = newMode;
		}
		
		if (sb.length() > 0) {
			list.add(new Strip(sb.toString(), charMode));
		}

		final Strip ret[] = new Strip[list.size()];
		list.toArray(ret);
		
		return ret;
	}
	
	public static Strip[] buildAllStrips(String s, WritingMode base, GlyphOrientation orient)
	{
		List<Strip> list = new ArrayList<Strip>();
		
		int len = s.length();
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);

			int newMode = charMode(ch);
	
			// Example: "ab" followed by two joined characters and then "c" yields a, b, one joined
			// strip of two characters, and c.
			if (newMode == Strip.JOINED) 
			{
				sb.append(ch);
			} 
			else 
			{
				if (sb.length() > 0) 
				{
					list.add(new Strip(sb.toString(), Strip.JOINED));
					sb.setLength(0);
				}
					
				list.add(new Strip(String.valueOf(ch), newMode));
			}
		}
		
		if (sb.length() > 0) {
			list.add(new Strip(sb.toString(), Strip.JOINED));
		}

		final Strip ret[] = new Strip[list.size()];
		list.toArray(ret);
		
		return ret;
	}
	
	/**
	 * CJK is tested first, so a character that satisfies both tests counts as CJK.
	 */
	private static int charMode(char ch) 
	{
		if (CharUtil.isCJK(ch)) 
		{
			return Strip.CJK;
		} 
		else if (CharUtil.isJoined(ch))
		{
			return Strip.JOINED;
		} 
		else 
		{
			return Strip.LATIN;
		}
	}
}
