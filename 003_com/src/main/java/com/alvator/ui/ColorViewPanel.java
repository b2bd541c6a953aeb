/*
 * A colour value (null allowed) shown in a bordered swatch. The colour only ever changes through
 * setColor: the "..." button opens the chooser seeded with the current colour and passes a
 * non-null result to it, and code can call it directly. Each call repaints the swatch and sends a
 * ChangeEvent with this panel as source to the listeners added through addChangeListener.
 */
package com.alvator.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a colour as a swatch with a "..." button that opens the colour chooser. Change listeners
 * hear of every new colour.
 */
public class ColorViewPanel extends JPanel {
    private final JPanel m_Swatch = new JPanel();
    private Color m_Color;

    public ColorViewPanel() {
        super(new BorderLayout(2, 0));
        m_Swatch.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        m_Swatch.setPreferredSize(new Dimension(40, 16));
        add(m_Swatch, BorderLayout.CENTER);
        JButton dots = SwingFactory.newDotsButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null result leaves the colour and the listeners untouched.
                Color c = JColorChooserEx.showDialog(ColorViewPanel.this, m_Color);
                if (c != null) {
                    setColor(c);
                }
            }
        });
        add(dots, BorderLayout.EAST);
        // Starts with no colour, so the swatch takes the panel's background; no listener exists
        // yet, so nobody is told.
        setColor(null);
    }

    public ColorViewPanel(String name) {
        this();
        setName(name);
    }

    public Color getColor() {
        return m_Color;
    }

    public void setColor(Color c) {
        m_Color = c;
        // A null colour shows the panel's background rather than keeping the swatch's last colour.
        m_Swatch.setBackground(c == null ? getBackground() : c);
        ChangeEvent ev = new ChangeEvent(this);
        // Fires on every call, including calls from code and calls that set the same colour again.
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(ev);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
}
