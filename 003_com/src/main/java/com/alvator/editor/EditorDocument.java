/*
 * Styled Swing document that marks itself dirty and recolours all of its text after every
 * insertion or removal. Styles come from the RETypes object given to the constructor.
 * highlightSyntax resets the whole text to the "default" style, then walks the RETokenizer tokens
 * and applies either the token type's named style or "keyword". While it runs, the m_Highlighting
 * flag suppresses undoable edit events, so attribute changes never reach undo listeners. Dirty
 * listeners are told only when the flag actually changes value.
 */
package com.alvator.editor;

import com.alvator.arch.IDirtyState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/*
 * Provides syntax highlighting for EditorPane.
 * 
 */
public class EditorDocument extends DefaultStyledDocument implements IDirtyState
{
	protected RETypes				m_Types;

	public EditorDocument(RETypes ds)
	{
		m_Types = ds;
		// Runs in the constructor so the types object is given this document before any text
		// arrives, ahead of later lookups by style name.
		m_Types.setStyles(this);
	}

	protected void fireUndoableEditUpdate(UndoableEditEvent ev)
	{
		// Recolouring also produces undoable edits. Dropping them while m_Highlighting is set
		// keeps the undo history limited to real text edits.
		if (!m_Highlighting)
			super.fireUndoableEditUpdate(ev);
	}

	// --------------------------------
	// IDirtyState
	// --------------------------------
	public void setDirty(boolean dirty)
	{
		// Notifying only on a real transition means a run of keystrokes, each calling
		// setDirty(true), reports once.
		if (m_IsDirty != dirty) {
			m_IsDirty = dirty;
			if (m_DirtyListeners != null) {
				for (Iterator iter = m_DirtyListeners.iterator(); iter.hasNext();) {
					((IDirtyState.Listener) iter.next()).dirtyStateChanged(this);
				}
			}
		}
	}

	public boolean isDirty()
	{
		return m_IsDirty;
	}

	public void addDirtyListener(IDirtyState.Listener l)
	{
		// The list is created on first registration, and setDirty skips notification while it is
		// still null.
		if (m_DirtyListeners == null) {
			m_DirtyListeners = new ArrayList<IDirtyState.Listener>();
		}
		m_DirtyListeners.add(l);
	}

	public void removeDirtyListener(IDirtyState.Listener l)
	{
		m_DirtyListeners.remove(l);
	}

	/*
	 * Notify dirty status listeners when contents changed.
	 * 
	 * @see javax.swing.text.AbstractDocument#insertString(int,
	 * java.lang.String, javax.swing.text.AttributeSet)
	 */
	public void insertString(int d, String text, AttributeSet as) throws BadLocationException
	{
		super.insertString(d, text, as);

		setDirty(true);
		// Recolours the whole text rather than just the changed range, so the cost grows with
		// document length.
		highlightSyntax();
	}

	/*
	 * Notify dirty status listeners when contents changed. (non-Javadoc)
	 * @see javax.swing.text.AbstractDocument#remove(int, int)
	 */
	public void remove(int d, int length) throws BadLocationException
	{
		super.remove(d, length);

		setDirty(true);
		highlightSyntax();
	}

	// -----------------------------------------------------------------------
	// Text
	// -----------------------------------------------------------------------
	public void highlightSyntax()
	{
		try {
			m_Highlighting = true;
			String source = getText(0, getLength());
			// replace=true wipes attributes left by earlier passes before the tokens are
			// recoloured, so a word that stops being a keyword loses its style.
			setCharacterAttributes(0, getLength(), getStyle("default"), true);
			RETokenizer tokenizer = new RETokenizer(m_Types, source);
			RETokenizer.Token token;
			while ((token = tokenizer.nextToken()) != null) {
				int pos = token.getPos();
				Type type = token.getType();
				String word = token.getText();
				int len = word.length();
				// Tokens whose type has no colour are styled only if RETypes lists the word as a
				// keyword. Any other token uses the style named after its type.
				if (type.color == null) {
					if (m_Types.isKeyword(word)) {
						setCharacterAttributes(pos, len, getStyle("keyword"), false);
					}
				} else {
					setCharacterAttributes(pos, len, getStyle(type.name), false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clearing the flag in finally means a tokenizer failure cannot leave later user edits
			// hidden from undo.
			m_Highlighting = false;
		}
	}

	// -----------------------------------------------------------------------
	// Data
	// -----------------------------------------------------------------------
	protected boolean				m_IsDirty;
	protected List<IDirtyState.Listener> m_DirtyListeners;
	/**
	 * True only for the duration of highlightSyntax. It is read by fireUndoableEditUpdate.
	 */
	protected boolean				m_Highlighting;
}
