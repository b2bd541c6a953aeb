/*
 * Splits EDIFACT text into data values and separator tokens using the default service characters.
 * One character is always read ahead into the current-char field, and text builds up until a
 * separator is met. A separator that ends pending text is left unread, so it comes back as its own
 * token on the next call. Line breaks are dropped everywhere, and the release character makes the
 * following character plain text.
 */
package com.alvator.edifact;

import java.io.IOException;
import java.io.Reader;

public class Tokenizer {

	public Tokenizer(Reader r)
	throws IOException {
		m_Reader = r;
		advance();
		buildNext();
		// An optional UNA service string advice opens the input; it is no segment, so its five
		// characters after the ':' already read are skipped and the first token is read again.
		if (m_Next != null && "UNA".equals(m_Next.data)) {
			m_Reader.skip(5);
			advance();
			buildNext();
		}
	}

	public boolean hasNext() {
		return m_Next != null;
	}

	/**
	 * Returns the token prepared earlier and prepares the next, giving one token of lookahead;
	 * null means the input is used up.
	 */
	public Token next() throws IOException {
		Token current = m_Next;
		buildNext();
		return current;
	}

	/**
	 * For "AB+C" the first call returns "AB" and stops at '+', the second returns the '+' token,
	 * and the third returns "C".
	 */
	private void buildNext() throws IOException {
		m_Next = null;
		loop:
		while(m_Char != -1) {
			switch (m_Char) {
			case EDIFACT_SEGMENT_TERMINATOR:
				// End of segment.
				if (0 < m_SB.length()) {
					break loop;
				}
				else {
					m_Next = new Token(SEGMENT_TERMINATOR);
					advance();
					break loop;
				}
			case EDIFACT_COMPONENT_DATA_ELEMENT_SEPARATOR:
				if (0 < m_SB.length()) {
					break loop;
				}
				else {
					// End of component data element.
					m_Next = new Token(COMPONENT_DATA_ELEMENT_SEPARATOR);
					advance();
					break loop;
				}
			case EDIFACT_DATA_ELEMENT_SEPARATOR:
				if (0 < m_SB.length()) {
					break loop;
				}
				else {
					m_Next = new Token(DATA_ELEMENT_SEPARATOR);
					advance();
					break loop;
				}
			case '\n':
			case '\r':
				advance();
				continue loop;

			// A release at the very end of input adds nothing; otherwise control falls into the
			// default case, so "?+" gives a literal '+'.
			case EDIFACT_RELEASE:
				advance();
				if( m_Char == -1) {
					break loop;
				}
			default:
				m_SB.append((char) m_Char);
				advance();
				continue loop;
			}
		}
		// Text still pending at end of input becomes the last data token.
		if (m_Next == null && 0 < m_SB.length()) {
			m_Next = new Token(DATA, m_SB.toString());
			m_SB.setLength(0);
		}
	}
	
	private void advance() throws IOException {
		m_Char = m_Reader.read();
	}

	public static final char EDIFACT_SEGMENT_TERMINATOR = '\'';
	public static final char EDIFACT_DATA_ELEMENT_SEPARATOR = '+';
	public static final char EDIFACT_COMPONENT_DATA_ELEMENT_SEPARATOR = ':';
	public static final char EDIFACT_RELEASE = '?';

	/**
	 * Token kinds; the start, empty and end component kinds are produced only by Annotation, never
	 * by this tokenizer.
	 */
	public static final int SEGMENT_TERMINATOR = 1;
	public static final int DATA_ELEMENT_SEPARATOR = 2;
	public static final int COMPONENT_DATA_ELEMENT_SEPARATOR = 3;
	public static final int START_COMPONENT = 4;
	public static final int EMPTY_VALUE = 5;
	public static final int END_COMPONENT = 6;

	public static final int DATA = 10;

	private final Reader m_Reader;
	private Token m_Next;
	/**
	 * The character read ahead, or -1 once the reader is exhausted.
	 */
	private int m_Char;
	private StringBuilder m_SB = new StringBuilder();
	
	public static class Token {
		
		public final int id;
		public final String data;
		
		public Token(int id) {
			this.id = id;
			this.data = null;
		}

		public Token(int id, String data) {
			this.id = id;
			this.data = data;
		}
		
		@Override
		public String toString() {
			switch (id) {
			case DATA:
				return data;
			case SEGMENT_TERMINATOR:
				return "<seg>";
			case DATA_ELEMENT_SEPARATOR:
				return "<,>";
			case COMPONENT_DATA_ELEMENT_SEPARATOR:
				return "<comp-sep>";
			default:
				return "ERROR UNKNOWN id (" + id + ")";
			case START_COMPONENT:
				return "<component>";
			case END_COMPONENT:
				return "</component>";
			case EMPTY_VALUE:
				return "<empty>";
			}
		}
	}
}
