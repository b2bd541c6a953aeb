package com.alvator.ui;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane that tells its CurrentTab tabs when they are shown: the selected tab is current
 * while the pane itself is current.
 */
public class ElxTabbedPane extends JTabbedPane {
    private boolean m_Current;
    private Component m_Shown;

    public ElxTabbedPane() {
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                update();
            }
        });
    }

    public void setCurrent(boolean b) {
        m_Current = b;
        update();
    }

    private void update() {
        Component now = m_Current ? getSelectedComponent() : null;
        if (now == m_Shown) {
            return;
        }
        if (m_Shown instanceof CurrentTab) {
            ((CurrentTab) m_Shown).setCurrent(false);
        }
        m_Shown = now;
        if (now instanceof CurrentTab) {
            ((CurrentTab) now).setCurrent(true);
        }
    }
}
