/*
 * Restricts a Swing text document to numeric input by checking each insertion against a rule
 * chosen at construction. Text containing a disallowed character is dropped whole rather than
 * inserted. The integer rule accepts only digits, and the float rule also accepts '.'.
 */
package com.alvator.wizard.datasource.ldap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class NumberDoc extends PlainDocument{
	public static final int INTEGER = 0;
	public static final int FLOAT = 2;

	private NumberRule m_NumberRule;

	/**
	 * With no argument the float rule is used, so both digits and '.' are accepted.
	 */
	public NumberDoc(){
		m_NumberRule = new FloatRule();
	}

	public NumberDoc(int type){
		if(type == FLOAT)
			m_NumberRule = new FloatRule();
		else if(type == INTEGER)
			m_NumberRule = new IntegerRule();
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException{
		// A rule rejects text by throwing NumberFormatException, and the whole insertion is then
		// discarded: inserting "12a" adds nothing, not even "12".
		try{
			m_NumberRule.insertString(offs, str, a);
		}catch (java.lang.NumberFormatException nfe) {
			return;
		}
		super.insertString(offs, str, a);
	}

	interface NumberRule{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException, NumberFormatException;
	}
	
	private final class IntegerRule implements NumberRule{
		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException, NumberFormatException{
			// Only the inserted fragment is checked, not the resulting document text, so an empty
			// string passes.
			for(int i=0;i<str.length();i++){
				char c = str.charAt(i);
				if (!Character.isDigit(c))
					throw new NumberFormatException();
			}	
		}
	}

	private final class FloatRule implements NumberRule{
		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException, NumberFormatException{
			for(int i=0;i<str.length();i++){
				char c = str.charAt(i);
				if (!Character.isDigit(c) && c!='.')
					throw new NumberFormatException();
			}
		}
	}
}
