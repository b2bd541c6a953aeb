package com.alvator.ui;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a duration as a number and a unit. The duration is in milliseconds.
 */
public class TimeFieldPane extends JPanel {
    private static final String[] UNITS = {"ms", "s", "min", "h", "d"};
    private static final long[] FACTORS = {1L, 1000L, 60000L, 3600000L, 86400000L};

    private final JTextField m_Number;
    private final JComboBox m_Unit = new JComboBox(UNITS);

    public TimeFieldPane(int cols) {
        super(new BorderLayout(4, 0));
        m_Number = new JTextField(cols);
        add(m_Number, BorderLayout.CENTER);
        add(m_Unit, BorderLayout.EAST);
        setDuration(0);
    }

    /**
     * The duration in milliseconds; 0 for an empty or non-numeric entry.
     */
    public long getDuration() {
        try {
            return Long.parseLong(m_Number.getText().trim()) * FACTORS[m_Unit.getSelectedIndex()];
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Shows the duration in the largest unit that divides it.
     */
    public void setDuration(long ms) {
        int unit = 0;
        for (int i = FACTORS.length - 1; i > 0; i--) {
            if (ms != 0 && ms % FACTORS[i] == 0) {
                unit = i;
                break;
            }
        }
        m_Number.setText(String.valueOf(ms / FACTORS[unit]));
        m_Unit.setSelectedIndex(unit);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        m_Number.setEnabled(b);
        m_Unit.setEnabled(b);
    }
}
