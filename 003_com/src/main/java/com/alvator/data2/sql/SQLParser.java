/*
 * Splits the whole string into parallel lists of token kinds and images, ending with an EOF token,
 * then parses them by recursive descent with m_Pos as the cursor. accept moves the cursor only on
 * a match, expect turns a mismatch into a DataException naming the expected and found tokens, and
 * next reads the current image before expecting its kind. Each parser instance handles one string,
 * created and used once through the static parse.
 */
package com.alvator.data2.sql;

import com.alvator.data2.DataException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the small SQL dialect over data sources:
 * <pre>
 * SELECT [DISTINCT] * | name [AS alias], ... FROM datasource [WHERE name = value AND ...] [;]
 * GENERATE datasource [WHERE name = value AND ...] [;]
 * </pre>
 * A name is an identifier, a "quoted" or [bracketed] name, or such names joined by '.'. A value
 * is a 'string literal', a name or a {name}.
 */
public class SQLParser implements SQLParserConstants
{
	public static AbstractStatement parse(String sql) throws DataException
	{
		return new SQLParser(sql).statement();
	}

	private SQLParser(String sql) throws DataException
	{
		tokenize(sql);
	}

	private AbstractStatement statement() throws DataException
	{
		AbstractStatement ret;
		if (accept(SELECT))
		{
			QueryStatement q = new QueryStatement();
			q.distinct = accept(DISTINCT);
			do
			{
				QueryStatement.Column c = new QueryStatement.Column();
				// A star is stored as the column name "*"; it may also take an alias.
				c.name = accept(STAR) ? "*" : name();
				if (accept(AS))
					c.alias = name();
				q.columns.add(c);
			}
			while (accept(COMMA));
			expect(FROM);
			ret = q;
		}
		else
		{
			expect(GENERATE);
			ret = new GenerateStatement();
		}
		ret.datasource = name();
		if (accept(WHERE))
		{
			do
			{
				String key = name();
				expect(EQUALS);
				// Values are kept as strings; a {name} value is stored as "${name}".
				ret.params.put(key, value());
			}
			while (accept(AND));
		}
		// The trailing semicolon is optional, but nothing may follow it since EOF must come next.
		accept(SEMICOLON);
		expect(EOF);
		return ret;
	}

	private String name() throws DataException
	{
		StringBuilder sb = new StringBuilder(part());
		while (accept(STOP))
			sb.append('.').append(part());
		return sb.toString();
	}

	private String part() throws DataException
	{
		if (accept(LSQUARE))
		{
			// Brackets hold a single identifier token, so "[my col]" tokenizes as [, my, col, ]
			// and expect(RSQUARE) fails on col.
			String s = next(IDENTIFIER);
			expect(RSQUARE);
			return s;
		}
		if (m_Kinds.get(m_Pos) == QUOTE)
			return next(QUOTE);
		return next(IDENTIFIER);
	}

	private String value() throws DataException
	{
		if (accept(LBRACE))
		{
			String s = "${" + name() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			expect(RBRACE);
			return s;
		}
		if (m_Kinds.get(m_Pos) == STRING_LITERAL)
			return next(STRING_LITERAL);
		return name();
	}

	private boolean accept(int kind)
	{
		// The cursor never moves past EOF, as only the final expect(EOF) matches it, so m_Pos
		// always indexes a token.
		if (m_Kinds.get(m_Pos) != kind)
			return false;
		m_Pos++;
		return true;
	}

	private void expect(int kind) throws DataException
	{
		if (!accept(kind))
			throw error(kind);
	}

	private String next(int kind) throws DataException
	{
		String s = m_Images.get(m_Pos);
		expect(kind);
		return s;
	}

	private DataException error(int kind)
	{
		// The position is a one-based token count, not a character offset.
		return new DataException("Expected " + tokenImage[kind] + " but found " //$NON-NLS-1$ //$NON-NLS-2$
			+ tokenImage[m_Kinds.get(m_Pos)] + " at token " + (m_Pos + 1)); //$NON-NLS-1$
	}

	private void tokenize(String s) throws DataException
	{
		int i = 0;
		int n = s.length();
		while (i < n)
		{
			char c = s.charAt(i);
			int p = PUNCTUATION.indexOf(c);
			if (Character.isWhitespace(c))
				i++;
			else if (c == '"' || c == '\'')
			{
				// Quotes have no escape: a string ends at the next same quote, so 'it''s' gives
				// two literals, it and s. Double quotes make a QUOTE token used as a name, single
				// quotes a STRING_LITERAL value.
				int end = s.indexOf(c, i + 1);
				if (end < 0)
					throw new DataException("Unterminated string at " + i); //$NON-NLS-1$
				add(c == '"' ? QUOTE : STRING_LITERAL, s.substring(i + 1, end));
				i = end + 1;
			}
			else if (p >= 0)
			{
				add(PUNCTUATION_KINDS[p], String.valueOf(c));
				i++;
			}
			else
			{
				int start = i;
				// A word ends at whitespace, punctuation or a quote, so a.b gives the tokens a, .,
				// b.
				while (i < n && !Character.isWhitespace(s.charAt(i))
					&& PUNCTUATION.indexOf(s.charAt(i)) < 0 && "\"'".indexOf(s.charAt(i)) < 0) //$NON-NLS-1$
					i++;
				String word = s.substring(start, i);
				add(keyword(word), word);
			}
		}
		add(EOF, null);
	}

	private static int keyword(String word)
	{
		// A word is a keyword when the token image for a kind from SELECT to AND equals the word
		// wrapped in double quotes, ignoring case; GENERATE has its own test.
		for (int k = SELECT; k <= AND; k++)
			if (tokenImage[k].equalsIgnoreCase("\"" + word + "\"")) //$NON-NLS-1$ //$NON-NLS-2$
				return k;
		return "generate".equalsIgnoreCase(word) ? GENERATE : IDENTIFIER; //$NON-NLS-1$
	}

	private void add(int kind, String image)
	{
		m_Kinds.add(kind);
		m_Images.add(image);
	}

	private static final String PUNCTUATION = "[]{};:=,*."; //$NON-NLS-1$
	private static final int[] PUNCTUATION_KINDS = {
		LSQUARE, RSQUARE, LBRACE, RBRACE, SEMICOLON, COLON, EQUALS, COMMA, STAR, STOP
	};

	private final List<Integer> m_Kinds = new ArrayList<Integer>();
	private final List<String> m_Images = new ArrayList<String>();
	private int m_Pos;
}
