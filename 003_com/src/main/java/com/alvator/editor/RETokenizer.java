package com.alvator.editor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits text into the tokens of an RETypes. At each position the first type whose pattern
 * matches wins; text no type matches is skipped.
 */
public class RETokenizer
{
	public static class Token
	{
		Token(int pos, String text, Type type)
		{
			m_Pos = pos;
			m_Text = text;
			m_Type = type;
		}

		public int getPos()
		{
			return m_Pos;
		}

		public String getText()
		{
			return m_Text;
		}

		public Type getType()
		{
			return m_Type;
		}

		private final int m_Pos;
		private final String m_Text;
		private final Type m_Type;
	}

	public RETokenizer(RETypes types, String source)
	{
		m_Types = types.getTypes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_Types.size(); i++) {
			if (i > 0)
				sb.append('|');
			sb.append("(?<t").append(i).append('>').append(m_Types.get(i).pattern.pattern()).append(')');
		}
		m_Matcher = Pattern.compile(sb.toString()).matcher(source);
	}

	/**
	 * The next token, or null at the end of the text.
	 */
	public Token nextToken()
	{
		while (!m_Types.isEmpty() && m_Matcher.find()) {
			if (m_Matcher.end() == m_Matcher.start())
				continue;
			for (int i = 0; i < m_Types.size(); i++) {
				if (m_Matcher.group("t" + i) != null)
					return new Token(m_Matcher.start(), m_Matcher.group(), m_Types.get(i));
			}
		}
		return null;
	}

	private final List<Type> m_Types;
	private final Matcher m_Matcher;
}
