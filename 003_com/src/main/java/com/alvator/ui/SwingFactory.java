/*
 * Creates the standard Swing widgets with a name already set, through one helper that calls
 * setName and returns the component with its own type. Button factories add an optional action
 * listener, and some set fixed text or look-and-feel text. Lists, the unnamed table, tool bars and
 * split panes are created without a name. All methods are static and keep no state, so calls may
 * come in any order.
 */
package com.alvator.ui;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;
import javax.swing.UIManager;

import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;

/**
 * Builds the standard widgets. Every widget is named, so that the relative layouts and
 * ResourceMap.injectComponents find it by that name.
 */
public class SwingFactory {
    /** Name of the button made by newOkButton. */
    public static final String Ok = "SwingFactory.Ok";
    /** Name of the button made by newCancelButton. */
    public static final String Cancel = "SwingFactory.Cancel";

    private SwingFactory() {
    }

    /**
     * Generic so each factory returns the exact component type without a cast.
     */
    private static <T extends Component> T named(String name, T c) {
        c.setName(name);
        return c;
    }

    public static JLabel newLabel(String name) {
        return named(name, new JLabel());
    }

    public static JTextField newTextField(String name) {
        return named(name, new JTextField());
    }

    public static JTextField newTextField(String name, int cols) {
        return named(name, new JTextField(cols));
    }

    /**
     * text is the initial content and cols the preferred width in columns.
     */
    public static JTextField newTextField(String name, String text, int cols) {
        return named(name, new JTextField(text, cols));
    }

    public static JTextArea newTextArea(String name) {
        return named(name, new JTextArea());
    }

    /**
     * Sets only the preferred row count; the text area does not scroll by itself.
     */
    public static JTextArea newTextArea(String name, int rows) {
        JTextArea ta = named(name, new JTextArea());
        ta.setRows(rows);
        return ta;
    }

    public static JPasswordField newPasswordField(String name) {
        return named(name, new JPasswordField());
    }

    public static JCheckBox newCheckBox(String name) {
        return named(name, new JCheckBox());
    }

    public static JRadioButton newRadioButton(String name) {
        return named(name, new JRadioButton());
    }

    public static JButton newButton(String name) {
        return named(name, new JButton());
    }

    /**
     * A null listener is allowed and simply skipped.
     */
    public static JButton newButton(String name, ActionListener al) {
        JButton b = newButton(name);
        if (al != null) {
            b.addActionListener(al);
        }
        return b;
    }

    public static JButton newDotsButton() {
        return newDotsButton("dots", null);
    }

    public static JButton newDotsButton(ActionListener al) {
        return newDotsButton("dots", al);
    }

    /**
     * The name defaults to "dots" in the shorter overloads, so several such buttons in one
     * container share that name.
     */
    public static JButton newDotsButton(String name, ActionListener al) {
        JButton b = newButton(name, al);
        b.setText("...");
        return b;
    }

    public static JButton newOkButton() {
        return newOkButton(null);
    }

    /**
     * The text comes from the look and feel's option-pane key, so it follows the installed look
     * and feel and locale.
     */
    public static JButton newOkButton(ActionListener al) {
        JButton b = newButton(Ok, al);
        b.setText(UIManager.getString("OptionPane.okButtonText"));
        return b;
    }

    public static JButton newCancelButton() {
        return newCancelButton(null);
    }

    public static JButton newCancelButton(ActionListener al) {
        JButton b = newButton(Cancel, al);
        b.setText(UIManager.getString("OptionPane.cancelButtonText"));
        return b;
    }

    /**
     * Unlike OK and Cancel, apply and close use fixed English text.
     */
    public static JButton newApplyButton(ActionListener al) {
        JButton b = newButton("apply", al);
        b.setText("Apply");
        return b;
    }

    public static JButton newCloseButton() {
        JButton b = newButton("close");
        b.setText("Close");
        return b;
    }

    public static JComboBox newComboBox(String name) {
        return named(name, new JComboBox());
    }

    /**
     * Array, Vector and model overloads each pass straight to the matching JComboBox constructor.
     */
    public static JComboBox newComboBox(String name, Object[] items) {
        return named(name, new JComboBox(items));
    }

    public static JComboBox newComboBox(String name, Vector<?> items) {
        return named(name, new JComboBox(items));
    }

    public static JComboBox newComboBox(String name, ComboBoxModel model) {
        return named(name, new JComboBox(model));
    }

    public static I18NComboBox newI18NComboBox(String name, I18NName[] names) {
        return named(name, new I18NComboBox(names));
    }

    /**
     * The list factories leave the name unset.
     */
    public static JList newList() {
        return new JList();
    }

    public static JList newList(ListModel model) {
        return new JList(model);
    }

    public static JList newList(Object[] items) {
        return new JList(items);
    }

    public static JList newList(Vector<?> items) {
        return new JList(items);
    }

    public static JSpinner newSpinner(String name, SpinnerModel model) {
        return named(name, new JSpinner(model));
    }

    public static JScrollPane newScrollPane(String name, Component view) {
        return named(name, new JScrollPane(view));
    }

    /**
     * The vertical scroll bar policy comes before the horizontal one, as in JScrollPane's
     * constructor.
     */
    public static JScrollPane newScrollPane(String name, Component view, int vsbPolicy, int hsbPolicy) {
        return named(name, new JScrollPane(view, vsbPolicy, hsbPolicy));
    }

    public static JTabbedPane newTabbedPane(String name) {
        return named(name, new JTabbedPane());
    }

    /**
     * This overload leaves the table unnamed; the next one names it.
     */
    public static JTable newTable() {
        return new JTable();
    }

    public static JTable newTable(String name) {
        return named(name, new JTable());
    }

    public static JToolBar newToolBar() {
        JToolBar tb = new JToolBar();
        // Tool bars cannot be dragged out of their container.
        tb.setFloatable(false);
        return tb;
    }

    public static JSplitPane newHorizontalSplit(Component left, Component right) {
        // The true argument turns on continuous layout, so both sides repaint while the divider is
        // dragged.
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, left, right);
    }

    public static JSplitPane newVerticalSplit(Component top, Component bottom) {
        return new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, top, bottom);
    }

    /**
     * A panel with the given layout, framed by a titled border that shows the label's text.
     */
    public static JPanel newTitledPanel(LayoutManager lm, JLabel title) {
        JPanel p = new JPanel(lm);
        // Only the label's current text is used; the label itself is not added, and later changes
        // to its text do not reach the border.
        p.setBorder(BorderFactory.createTitledBorder(title.getText()));
        return p;
    }
}
