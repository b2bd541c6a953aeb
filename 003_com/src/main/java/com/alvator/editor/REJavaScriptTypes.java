/*
 * Defines JavaScript highlighting as four token types, a fixed keyword set and an editor kit whose
 * new documents are built with these rules.
 */
package com.alvator.editor;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

/**
 * Syntax-highlighting rules for JavaScript: comments, strings, words (keywords bold) and numbers.
 */
public class REJavaScriptTypes extends RETypes
{
	static public final String COMMENT = "comment";
	static public final String TEXT = "text";
	static public final String ATOM = "atom";
	static public final String NUMBER = "number";

	public REJavaScriptTypes()
	{
		// Line comments run to the newline; the block form is lazy, so it ends at the first
		// closing mark, and an unclosed block matches nothing.
		addTokenType(COMMENT, "//[^\\n]*|/\\*(?s:.)*?\\*/", new Color(0, 128, 0));
		// A string may not cross a line, so an unclosed quote matches nothing.
		addTokenType(TEXT, "\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'", new Color(196, 64, 0));
		addTokenType(ATOM, "[a-zA-Z_$][\\w$]*", null);
		// "3.25" is one token, while ".5" yields only "5".
		addTokenType(NUMBER, "[0-9]+(\\.[0-9]+)?", Color.magenta);
	}

	@Override
	public boolean isKeyword(String token)
	{
		return KEYWORDS.contains(token);
	}

	static public class Kit extends StyledEditorKit
	{
		@Override
		public Document createDefaultDocument()
		{
			return new EditorDocument(new REJavaScriptTypes());
		}
	}

	/**
	 * Lookup is exact and case sensitive, so "True" is not a keyword.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
		"break", "case", "catch", "continue", "default", "delete", "do", "else", "false",
		"finally", "for", "function", "if", "in", "instanceof", "new", "null", "return",
		"switch", "this", "throw", "true", "try", "typeof", "var", "void", "while", "with"));
}
