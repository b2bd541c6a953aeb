/*
 * A modal font dialog whose controls start from the given font. Any change to family, size, bold
 * or italic rebuilds the preview font through getSelectedFont. OK sets m_Ok before closing; Cancel
 * and Escape both go through cancel(), which leaves it false. The caller therefore shows the
 * dialog, checks isOk() once it returns, and then reads getSelectedFont from the controls, which
 * keep their values after dispose.
 */
package com.alvator.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Chooses a font: family, size, bold and italic, with a preview.
 */
public class FontChooserDialog extends EscapableDialog {
    /**
     * Lists the families of the local graphics environment; with no font given, the first family
     * in that list is selected.
     */
    private final JComboBox m_Family = new JComboBox(
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    /**
     * Starts at 12, ranges from 1 to 400 in steps of 1, and holds Integer values, which
     * getSelectedFont relies on.
     */
    private final JSpinner m_Size = new JSpinner(new SpinnerNumberModel(12, 1, 400, 1));
    private final JCheckBox m_Bold = new JCheckBox("Bold");
    private final JCheckBox m_Italic = new JCheckBox("Italic");
    private final JLabel m_Preview = new JLabel("AaBbYyZz 0123", JLabel.CENTER);
    private boolean m_Ok;

    public FontChooserDialog(JFrame frame, Font font) {
        super(frame, true);
        if (font != null) {
            // The combo box is not editable, so a family missing from the list leaves the previous
            // selection in place.
            m_Family.setSelectedItem(font.getFamily());
            m_Size.setValue(font.getSize());
            m_Bold.setSelected(font.isBold());
            m_Italic.setSelected(font.isItalic());
        }
        // One listener is shared by the combo box and both check boxes; the spinner reports
        // through a ChangeListener instead.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_Preview.setFont(getSelectedFont());
            }
        };
        m_Family.addActionListener(al);
        m_Bold.addActionListener(al);
        m_Italic.addActionListener(al);
        m_Size.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                m_Preview.setFont(getSelectedFont());
            }
        });
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.add(m_Family);
        north.add(m_Size);
        north.add(m_Bold);
        north.add(m_Italic);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = SwingFactory.newOkButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // m_Ok is set before the dialog is hidden, so it is already true when a modal show
                // returns.
                m_Ok = true;
                setVisible(false);
                dispose();
            }
        });
        south.add(ok);
        south.add(SwingFactory.newCancelButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }));
        // Enter presses OK.
        getRootPane().setDefaultButton(ok);
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(m_Preview, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // The controls were seeded before the listeners were added, so this call gives the preview
        // its first font.
        m_Preview.setFont(getSelectedFont());
    }

    public boolean isOk() {
        return m_Ok;
    }

    public Font getSelectedFont() {
        // Bold and italic give Font.BOLD | Font.ITALIC, which is 3; neither gives 0, which is
        // Font.PLAIN.
        int style = (m_Bold.isSelected() ? Font.BOLD : 0) | (m_Italic.isSelected() ? Font.ITALIC : 0);
        return new Font((String) m_Family.getSelectedItem(), style, (Integer) m_Size.getValue());
    }
}
