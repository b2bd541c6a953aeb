/*
 * Combines a text field for a regular expression with a "..." button in one panel. A document
 * listener on the field turns every insert, removal or attribute change into a patternChanged call
 * to each registered listener. Action listeners added through addActionListener go to the button,
 * not to the field. Enabling or disabling the panel applies to both children.
 */
package com.alvator.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A regular expression field with a "..." button that opens a designer. Listeners hear of every
 * edit of the pattern.
 */
public class RegExpField extends JPanel {
    /**
     * Callback for pattern edits; it receives the field itself, so one listener can serve several
     * fields.
     */
    public interface Listener {
        void patternChanged(RegExpField field);
    }

    private final JTextField m_Field = new JTextField();
    private final JButton m_Dots = SwingFactory.newDotsButton();
    private final List<Listener> m_Listeners = new ArrayList<Listener>();

    public RegExpField(String name) {
        super(new BorderLayout());
        setName(name);
        add(m_Field, BorderLayout.CENTER);
        add(m_Dots, BorderLayout.EAST);
        // Every kind of document change fires, so setText, which removes the old text and inserts
        // the new, can notify the listeners twice.
        m_Field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fire();
            }

            public void removeUpdate(DocumentEvent e) {
                fire();
            }

            public void changedUpdate(DocumentEvent e) {
                fire();
            }
        });
    }

    private void fire() {
        // Iterates over a copy, so a listener may add listeners while being notified without a
        // ConcurrentModificationException.
        for (Listener l : new ArrayList<Listener>(m_Listeners)) {
            l.patternChanged(this);
        }
    }

    public String getText() {
        return m_Field.getText();
    }

    public void setText(String s) {
        m_Field.setText(s);
    }

    /** The listener hears the "..." button. */
    public void addActionListener(ActionListener al) {
        m_Dots.addActionListener(al);
    }

    public void addListener(Listener l) {
        m_Listeners.add(l);
    }

    /**
     * The children are enabled separately because disabling a JPanel does not disable its
     * components.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        m_Field.setEnabled(b);
        m_Dots.setEnabled(b);
    }
}
