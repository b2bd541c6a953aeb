/*
 * One label serves for both the message and the error, so whichever of setMessage or setError was
 * called last decides what shows and in which colour. The title sits above the message and the
 * icon on the right.
 */
package com.alvator.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The header of a wizard or dialog: a bold title, a message (or an error in red) and an icon.
 */
public class WizardMessageBar extends JPanel {
    /**
     * A single space is used instead of an empty string so the labels keep the height of one line
     * of text before any text is set.
     */
    private final JLabel m_Title = new JLabel(" ");
    private final JLabel m_Message = new JLabel(" ");
    private final JLabel m_Icon = new JLabel();

    public WizardMessageBar() {
        super(new BorderLayout(8, 4));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
            BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        m_Title.setFont(m_Title.getFont().deriveFont(Font.BOLD));
        add(m_Title, BorderLayout.NORTH);
        m_Message.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        add(m_Message, BorderLayout.CENTER);
        add(m_Icon, BorderLayout.EAST);
    }

    public void setTitle(String title) {
        // A null title falls back to the space, which keeps the bar's height.
        m_Title.setText(title == null ? " " : title);
    }

    public void setMessage(String message) {
        // The colour is reset from the look and feel because an earlier setError may have turned
        // it red.
        m_Message.setForeground(UIManager.getColor("Label.foreground"));
        m_Message.setText(message == null ? " " : message);
    }

    public void setError(String error) {
        m_Message.setForeground(Color.RED);
        // Unlike setMessage, a null error is passed on as it is.
        m_Message.setText(error);
    }

    public void setIcon(Icon icon) {
        m_Icon.setIcon(icon);
    }
}
