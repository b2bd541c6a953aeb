/*
 * Turns the flat EDIFACT token stream into one that marks composite data elements and empty values
 * explicitly. Raw tokens are pulled on demand into an incoming list for two-token lookahead, and
 * each rewrite step moves one or more output tokens into a pending list. A flag records whether
 * the stream is inside a composite, which decides how separators are rewritten. For example,
 * "+a:b+" yields "+", start-component, "a", ":", "b", end-component, "+".
 */
package com.alvator.edifact;

import com.alvator.edifact.Tokenizer.Token;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Annotation {
	public Annotation(Tokenizer tok) throws IOException {
		m_Tokenizer = tok;
		buildNext();
	}
	
	/**
	 * The pending list stays empty only when a rewrite step found no token left, which marks the
	 * end of input.
	 */
	public boolean hasNext() {
		return !m_Next.isEmpty();
	}
	
	/**
	 * The next tokens are built right after one is taken, so hasNext answers correctly with no
	 * extra call.
	 */
	public Token next() throws IOException {
		if( m_Next.isEmpty()) {
			return null;
		}
		else {
			Token current = m_Next.remove(0);
			buildNext();
			return current;
		}
	}

	/**
	 * Each call adds at least one token unless the input is exhausted, and it consumes only the
	 * raw tokens it has rewritten.
	 */
	private void buildNext() throws IOException {
		if(!m_InComposite) {
			Token next = get(0);
			if( is(next, Tokenizer.COMPONENT_DATA_ELEMENT_SEPARATOR) ) {
				// ":" => "<component>" "<empty>" ":"
				m_Next.add(new Token(Tokenizer.START_COMPONENT));
				m_Next.add(new Token(Tokenizer.EMPTY_VALUE));
				m_Next.add(next);
				used(1);
				m_InComposite = true;
				return;
			}
			// The lookahead lets a data value be seen as the first part of a composite before it
			// is emitted.
			Token lookahead = get(1);
			if( is(lookahead, Tokenizer.COMPONENT_DATA_ELEMENT_SEPARATOR)) {
				// text ":" => "<component>" text ":"
				m_Next.add(new Token(Tokenizer.START_COMPONENT));
				m_Next.add(get(0));
				m_Next.add(lookahead);
				used(2);
				m_InComposite = true;
				return;
			}
			else
			if( is(next, Tokenizer.DATA_ELEMENT_SEPARATOR) && is(lookahead, Tokenizer.DATA_ELEMENT_SEPARATOR)) {
				// "+" "+"  => "+" "<empty>", the second "+" is handled on the next call
				m_Next.add(next);
				m_Next.add(new Token(Tokenizer.EMPTY_VALUE));
				used(1);
				return;
			}
			else {
				// Any other token, including a lone data value, passes through unchanged outside a
				// composite.
				Token token = get(0);
				if( token != null) {
					m_Next.add(token);
					used(1);
				}
			}
		}
		else {
			// Inside a composite, a data or element separator, or the segment terminator, ends it
			// and restores the plain mode.
			Token next = get(0);
			if( is(next, Tokenizer.DATA)) {
				m_Next.add(next);
				Token lookahead = get(1);
				if( is(lookahead, Tokenizer.COMPONENT_DATA_ELEMENT_SEPARATOR)) {
					// "text" ":" => "text" ":"
					m_Next.add(lookahead);
					used(2);
				}
				else {
					used(1);
				}
				return;
			}
			else
			if( is(next, Tokenizer.COMPONENT_DATA_ELEMENT_SEPARATOR)) {
				// ":" => "<empty>" ":", followed by "<empty>" unless text or ":" comes next
				m_Next.add(new Token(Tokenizer.EMPTY_VALUE));
				m_Next.add(next);
				Token lookahead = get(1);
				if( is(lookahead, Tokenizer.DATA) || is(lookahead, Tokenizer.COMPONENT_DATA_ELEMENT_SEPARATOR)) {
					// text or ":" follows, nothing more to add
				}
				else {
					m_Next.add(new Token(Tokenizer.EMPTY_VALUE));
				}
				used(1);
				return;
			}
			else
			if( is(next, Tokenizer.SEGMENT_TERMINATOR)) {
				// "'" => "</component>" "'"
				m_Next.add(new Token(Tokenizer.END_COMPONENT));
				m_InComposite = false;
				m_Next.add(next);
				used(1);
				return;
			}
			else
			if( is(next, Tokenizer.DATA_ELEMENT_SEPARATOR)) {
				// "+" => </component> "+"
				m_Next.add(new Token(Tokenizer.END_COMPONENT));
				m_InComposite = false;
				m_Next.add(next);
				used(1);
				return;
			}
			else {
				Token token = get(0);
				if( token != null) {
					m_Next.add(token);
					used(1);
				}
			}
		}
	}

	private boolean is(Token token, int id) {
		return token != null && token.id == id;
	}


	/**
	 * The tokenizer returns null at end of input, so null entries can fill the buffer and the
	 * checks treat them as matching nothing.
	 */
	private Token get(int idx) throws IOException {
		while( m_Incoming.size() < idx + 1) {
			m_Incoming.add(m_Tokenizer.next());
		}
		return m_Incoming.get(idx);
	}
	
	/**
	 * Drops the first count buffered tokens, which must already have been filled by get.
	 */
	private void used(int count) {
		for( int i = 0; i < count; i++) {
			m_Incoming.remove(0);
		}
	}
	
	/**
	 * Rewritten tokens waiting to be returned, in output order.
	 */
	private List<Token> m_Next = new ArrayList<Token> ();
	private List<Token> m_Incoming = new ArrayList<Token> ();
	private final Tokenizer m_Tokenizer;
	private boolean m_InComposite;
}
