/*
 * Swing document that silently rejects any insertion containing a character outside its rule:
 * digits only for INTEGER, or digits and '.' for FLOAT. The rule checks each inserted string as a
 * whole; one bad character drops the entire insertion. The FLOAT rule checks characters only, so
 * "1.2.3" is accepted.
 */
package com.alvator.wizard.datasource.jdbc;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class NumberDoc extends PlainDocument
{
	public static final int INTEGER	= 0;
	public static final int FLOAT	= 2;
	
	// ------------------------------------------------------------------------
	// FLOAT: digits and '.'
	// ------------------------------------------------------------------------
	private final class FloatRule implements NumberRule
	{
		public void insertString(int offs, String str, AttributeSet a) 
									throws BadLocationException, NumberFormatException 
		{
			// Each character must be a digit or '.'. Character.isDigit also accepts non-ASCII
			// Unicode digits.
			for (int i=0; i < str.length(); i++) 
			{
				char c = str.charAt(i);
				if ((!Character.isDigit(c)) && (c != '.')) 
					throw(new NumberFormatException());
			}
		}
	}
	
	// ------------------------------------------------------------------------
	// INTEGER: digits only
	// ------------------------------------------------------------------------
	private final class IntegerRule implements NumberRule
	{
		/**
		 * Each character must satisfy Character.isDigit, so a sign, a '.' or a separator rejects
		 * the whole insertion.
		 */
		public void insertString(int offs, String str, AttributeSet a) 
									throws BadLocationException, NumberFormatException 
		{
			for (int i=0; i < str.length(); i++) 
			{
				char c = str.charAt(i);
				if (!Character.isDigit(c))
					throw(new NumberFormatException());
			}
		}
	}
	
	private NumberRule m_NumberRule;
	
//	--------------------------------------------------------------------------
//	CONSTRUCTOR
//	--------------------------------------------------------------------------
	public NumberDoc()
	{
		// The no-argument constructor uses the FLOAT rule.
		m_NumberRule = new FloatRule();
	}
	
	public NumberDoc(int type)
	{
		if (type == FLOAT)
			m_NumberRule = new FloatRule();
		else if (type == INTEGER)
			m_NumberRule = new IntegerRule();
	}
	
//	--------------------------------------------------------------------------
//	OVERRIDDEN METHODS
//	--------------------------------------------------------------------------
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		try
		{
			// The rule vetoes by throwing NumberFormatException. Pasting "12a", for example,
			// inserts nothing at all rather than "12".
			m_NumberRule.insertString(offs, str, a);
		} 
		catch (NumberFormatException e)
		{
			return;
		}
		
		// This is reached only when every inserted character passed the rule.
		super.insertString(offs, str, a);
	}
	
//	--------------------------------------------------------------------------
//	NUMBER RULE INTERFACE
//	--------------------------------------------------------------------------
	interface NumberRule
	{
		/**
		 * Implementations either return normally to accept the string or throw
		 * NumberFormatException to reject it.
		 */
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException, NumberFormatException;
	}
}
