/*
 * Swing editor pane built on an EditorDocument. It forwards dirty-state calls to the document,
 * feeds the document's undoable edits into an UndoManager bound to Ctrl+Z and Ctrl+Y, and reruns
 * the document's highlighting after font changes, undo and redo. Every cast assumes the editor kit
 * passed in creates an EditorDocument. The constructor's order matters: kit, text, then clearing
 * dirty and attaching listeners, so the initial text is neither unsaved nor undoable.
 */
package com.alvator.editor;

import com.alvator.arch.IDirtyState;
import com.alvator.util.CodeBlock;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

/**
 * Dirtiness and undo support for text viewing/editing.
 * 
 */
public class JEditor extends JEditorPane implements IDirtyState
{
    public JEditor(StyledEditorKit e, Font font)
    {
        // The font is applied after the delegated constructor has installed the kit, so
        // getDocument already returns the EditorDocument.
        this("", e);
        setEditorFont(font);
    }

    public JEditor(String body, StyledEditorKit e)
    {
        setEditorKit(e);
        setText(body);
        // setText goes through the document's edit methods, which set dirty. This resets it so a
        // freshly loaded body counts as unchanged.
        setDirty(false);
        addDirtyListener(new DL());
        // Attached after setText, so the initial body is not part of the undo history.
        addUndoRedoListener();
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        if (getParent() instanceof JViewport) {
            JViewport p = (JViewport) getParent();
            TextUI tui = this.getUI();
            int w = p.getWidth();
            Dimension pref = tui.getPreferredSize(this);
            // The pane stretches to the viewport only when the viewport is wider than the text
            // needs. For example, a 500px viewport with 800px preferred width returns false, so
            // lines keep their width and scroll horizontally instead of wrapping.
            if (w > pref.width) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------
    // IDirtyState
    // ----------------------------------
    public void setDirty(boolean dirty)
    {
        ((EditorDocument) getDocument()).setDirty(dirty);
    }

    public boolean isDirty()
    {
        return ((EditorDocument) getDocument()).isDirty();
    }

    public void addDirtyListener(IDirtyState.Listener l)
    {
        ((EditorDocument) getDocument()).addDirtyListener(l);
    }

    public void removeDirtyListener(IDirtyState.Listener l)
    {
        ((EditorDocument) getDocument()).removeDirtyListener(l);
    }

    private class DL implements IDirtyState.Listener
    {
        public void dirtyStateChanged(IDirtyState src)
        {
            // Focus is requested later on the event dispatch thread, not inside the document's
            // listener loop.
            SwingUtilities.invokeLater(new CodeBlock(JEditor.this, "requestFocus"));
        }
    }

    public void setEditorFont(Font font)
    {
        EditorDocument doc = (EditorDocument) getDocument();
        Style defaultStyle = doc.getStyle("default");
        StyleConstants.setFontFamily(defaultStyle, font.getFamily());
        StyleConstants.setFontSize(defaultStyle, font.getSize());
        StyleConstants.setBold(defaultStyle, font.isBold());
        StyleConstants.setItalic(defaultStyle, font.isItalic());
        // The default style object has been changed in place. Rehighlighting reapplies it across
        // the whole text, and repaint shows the result.
        doc.highlightSyntax();
        this.repaint();
    }

    // ----------------------------------
    // Font size scaling
    // ----------------------------------
    public void setFontSize(int sz)
    {
        EditorDocument doc = (EditorDocument) getDocument();
        Style defaultStyle = doc.getStyle("default");
        // Only the size changes. The family, bold and italic settings stay as they are.
        StyleConstants.setFontSize(defaultStyle, sz);
        doc.highlightSyntax();
        this.repaint();
    }

    // ----------------------------------
    // Text
    // ----------------------------------
    public void insert(String out, int pos)
    {
        Document d = getDocument();
        try {
            pos = Math.max(pos, 0);
            // Clamps out-of-range positions instead of failing. For example, -3 becomes 0 and 100
            // in a 40-character document becomes 40, which appends. Any BadLocationException that
            // still occurs is ignored.
            pos = Math.min(pos, d.getLength());
            d.insertString(pos, out, null);
        } catch (BadLocationException e) {
        }
    }

    public int getCaretRow()
    {
        int pos = getCaretPosition();
        Element map = getDocument().getDefaultRootElement();
        // Zero-based line index, taken from the root element's line children.
        return map.getElementIndex(pos);
    }

    public int getCaretColumn()
    {
        int pos = getCaretPosition();
        Element map = getDocument().getDefaultRootElement();
        int line = map.getElementIndex(pos);
        Element el = map.getElement(line);
        if (el != null) {
            // The column is the offset from the line start. For example, caret 17 on a line
            // starting at 12 gives 5. The method returns -1 when no line element exists.
            return pos - el.getStartOffset();
        }
        return -1;
    }

    // ----------------------------------
    // Undo support
    // ----------------------------------
    private class UEL implements UndoableEditListener
    {
        public void undoableEditHappened(UndoableEditEvent evt)
        {
            // Highlighting edits never arrive here because EditorDocument filters them while
            // recolouring.
            m_UndoManager.addEdit(evt.getEdit());
        }
    }

    private class UndoAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent evt)
        {
            undo();
        }
    }

    private class RedoAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent evt)
        {
            redo();
        }
    }

    protected void addUndoRedoListener()
    {
        getDocument().addUndoableEditListener(new UEL());
        ActionMap amap = getActionMap();
        amap.put("undo", new UndoAction());
        amap.put("redo", new RedoAction());
        InputMap inputMap = getInputMap();
        // CTRL_MASK fixes the binding to the Ctrl key on every platform.
        KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
        inputMap.put(ctrlZ, "undo");
        KeyStroke ctrlY = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK);
        inputMap.put(ctrlY, "redo");
    }

    protected void undo()
    {
        if (m_UndoManager.canUndo()) {
            // Undo replays content changes without passing through the overridden insertString and
            // remove, so highlighting is rerun explicitly.
            m_UndoManager.undo();
            ((EditorDocument) getDocument()).highlightSyntax();
        }
    }

    protected void redo()
    {
        if (m_UndoManager.canRedo()) {
            m_UndoManager.redo();
            ((EditorDocument) getDocument()).highlightSyntax();
        }
    }

    /**
     * Field initialisers run before the constructor body, so the manager exists when
     * addUndoRedoListener registers UEL.
     */
    protected UndoManager m_UndoManager = new UndoManager();
}
