/*
 * Shows a form for the settings of a number or date format, filled from the IFormat passed in when
 * it is not null. Pressing OK creates a new object of the class given to the constructor and
 * copies each field into it through a public setter found by reflection. The object is kept, and
 * the dialog closed, only when every setter succeeds. After the dialog returns, callers read the
 * result with isOk and getFormat.
 */
package com.alvator.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import com.alvator.util.format.IFormat;

/**
 * Edits a number or date format. OK builds a new format of the given class (a bean with the
 * IFormat setters) from the fields; the format passed in is left unchanged.
 */
public class FormatDialog extends EscapableDialog {
    /**
     * Labels of the type combo box; ok passes the selected label unchanged to setType, so "None"
     * reaches the format as that string.
     */
    private static final String[] TYPES = {"None", "Number", "Currency", "Percent", "Percent100", "Date/Time"};
    /**
     * Labels shared by the date and time combo boxes, passed unchanged to setDateFormat and
     * setTimeFormat.
     */
    private static final String[] STYLES = {"None", "Full", "Long", "Medium", "Short"};

    /**
     * Class that ok instantiates; it needs an accessible no-argument constructor and the public
     * setters with the exact parameter types that ok uses.
     */
    private final Class<?> m_Class;
    private final JComboBox m_Type = new JComboBox(TYPES);
    private final JSpinner m_MinInt = spinner();
    private final JSpinner m_MaxInt = spinner();
    private final JSpinner m_MinFrac = spinner();
    private final JSpinner m_MaxFrac = spinner();
    private final JCheckBox m_Grouping = new JCheckBox();
    private final JSpinner m_GroupingSize = spinner();
    private final JCheckBox m_DecimalShown = new JCheckBox();
    private final JTextField m_Pattern = new JTextField(20);
    private final JComboBox m_Date = new JComboBox(STYLES);
    private final JComboBox m_Time = new JComboBox(STYLES);
    /**
     * Stays null until OK has built a format, so it also records whether the dialog was confirmed.
     */
    private Object m_Format;

    public FormatDialog(JFrame frame, String title, IFormat format, Class<?> cls) {
        super(frame, true);
        setTitle(title);
        m_Class = cls;
        if (format != null) {
            // A null type selects "None"; a non-editable combo box keeps its current selection
            // when it is given a value that is not one of its labels.
            m_Type.setSelectedItem(format.getType() == null ? "None" : format.getType());
            m_MinInt.setValue(format.getMinIntegerDigits());
            m_MaxInt.setValue(format.getMaxIntegerDigits());
            m_MinFrac.setValue(format.getMinFractionDigits());
            m_MaxFrac.setValue(format.getMaxFractionDigits());
            m_Grouping.setSelected(format.isGroupingUsed());
            m_GroupingSize.setValue(format.getGroupingSize());
            m_DecimalShown.setSelected(format.isDecimalSeparatorAlwaysShown());
            m_Pattern.setText(format.getCustomPattern());
            m_Date.setSelectedItem(format.getDateFormat() == null ? "None" : format.getDateFormat());
            m_Time.setSelectedItem(format.getTimeFormat() == null ? "None" : format.getTimeFormat());
        }
        // Rows appear top to bottom in call order, each with a 3-pixel gap; the first argument
        // names the component and its label.
        LabelledPanel p = new LabelledPanel(3);
        p.addItem("type", new JLabel("Type"), m_Type);
        p.addItem("minint", new JLabel("Minimum integer digits"), m_MinInt);
        p.addItem("maxint", new JLabel("Maximum integer digits"), m_MaxInt);
        p.addItem("minfrac", new JLabel("Minimum fraction digits"), m_MinFrac);
        p.addItem("maxfrac", new JLabel("Maximum fraction digits"), m_MaxFrac);
        p.addItem("grouping", new JLabel("Grouping"), m_Grouping);
        p.addItem("groupingsize", new JLabel("Grouping size"), m_GroupingSize);
        p.addItem("decimal", new JLabel("Always show the decimal separator"), m_DecimalShown);
        p.addItem("pattern", new JLabel("Custom pattern"), m_Pattern);
        p.addItem("date", new JLabel("Date"), m_Date);
        p.addItem("time", new JLabel("Time"), m_Time);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = SwingFactory.newOkButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        south.add(ok);
        south.add(SwingFactory.newCancelButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }));
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(ok);
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
    }

    private static JSpinner spinner() {
        // Each spinner gets its own model, starting at 0 and stepping by 1 within 0 to 340, so the
        // fields change independently.
        return new JSpinner(new SpinnerNumberModel(0, 0, 340, 1));
    }

    private void ok() {
        try {
            // A missing constructor or setter fails here or in set, and the catch below rethrows
            // it as IllegalStateException before the dialog closes, leaving m_Format null.
            Object f = m_Class.getDeclaredConstructor().newInstance();
            set(f, "setType", String.class, m_Type.getSelectedItem());
            set(f, "setMinIntegerDigits", int.class, m_MinInt.getValue());
            set(f, "setMaxIntegerDigits", int.class, m_MaxInt.getValue());
            set(f, "setMinFractionDigits", int.class, m_MinFrac.getValue());
            set(f, "setMaxFractionDigits", int.class, m_MaxFrac.getValue());
            set(f, "setGroupingUsed", boolean.class, m_Grouping.isSelected());
            set(f, "setGroupingSize", int.class, m_GroupingSize.getValue());
            set(f, "setDecimalSeparatorAlwaysShown", boolean.class, m_DecimalShown.isSelected());
            set(f, "setCustomPattern", String.class, m_Pattern.getText());
            set(f, "setDateFormat", String.class, m_Date.getSelectedItem());
            set(f, "setTimeFormat", String.class, m_Time.getSelectedItem());
            // Assigned only after every setter has run, so getFormat never returns a partly filled
            // object.
            m_Format = f;
            setVisible(false);
            dispose();
        } catch (Exception ex) {
            throw new IllegalStateException("Can't build a " + m_Class.getName(), ex);
        }
    }

    /**
     * getMethod also finds inherited public methods but needs the exact parameter type; invoke
     * unboxes the spinner's Integer for an int parameter.
     */
    private static void set(Object target, String setter, Class<?> type, Object value) throws Exception {
        Method m = target.getClass().getMethod(setter, type);
        m.invoke(target, value);
    }

    /**
     * True only after OK has built a format; false after cancelling or before the dialog has been
     * shown.
     */
    public boolean isOk() {
        return m_Format != null;
    }

    /**
     * The new format, or null if the dialog was cancelled.
     */
    public Object getFormat() {
        return m_Format;
    }
}
