package com.alvator.i18n;

import com.alvator.property.Name;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Builds Swing components and strings whose text is looked up by bundle name and key.
 */
public interface IUIFactory
{
    /**
     * Return the String for the given bundleName/key.
     * 
     * @return formatted String
     */
    public String getString(String bundleName, String key);

    /**
     * Overloads of the same lookup that differ only in how format arguments are supplied.
     */
    public String getString(String bundleName, String key, String arg);

    public String getString(String bundleName, String key, Object[] args);

    public String getTip(String bundleName, String key);

    /**
     * Keys are given without the prefix.
     */
    public String[] getStrings(String bundleName, String prefix, String[] keys);

    public Name[] getNames(String bundleName, String prefix, String[] keys);

    /**
     * One variant attaches a listener; the other only sets the action command.
     */
    public JButton newButton(String bundleName, String key, ActionListener listener);

    public JButton newButton(String bundleName, String key, String actionCommand);

    /**
     * @return A JCheckBox with an empty, unwrapped label.
     */
    public JCheckBox newCheckBox();

    /**
     * @return A JCheckBox with a NON-EMPTY, wrapped label
     */
    public JCheckBox newCheckBox(String bundleName, String key);

    /**
     * Like the labelled newCheckBox, with its initial state given.
     */
    public JCheckBox newCheckBox(String bundleName, String key, boolean selected);

    /**
     * Create a JComboBox with the constituents specified by the items names
     * within the specified String array.
     * 
     * @param items
     *          constituents
     * @return new JComboBox
     */
    public JComboBox newComboBox(String[] items);

    /**
     * From java.util.Vector, which internally uses java.util.Locale as elements,
     * creates a JComboBox with the constituents specified by Locale's display
     * language.
     * 
     * @param locales
     *          java.util.Vector of java.util.Locale
     * @return new JComboBox
     */
    public JComboBox newComboBox(ResourceBundle rb, Vector locales);

    /**
     * From java.util.Object[], which internally uses java.util.Locale as
     * elements, creates a JComboBox with the constituents specified by Locale's
     * display language.
     * 
     * @param locales
     *          java.util.Object[] of java.util.Locale
     * @return new JComboBox
     */
    public JComboBox newComboBox(ResourceBundle rb, Object[] locales);

    /**
     * Easier to use version where you just need to provide the keys, and not the
     * i18n'ized values. This one maps the keys to the values by getting it from
     * the bundle. So typically, the default value of this specific JComboBox is
     * at bundle.getString(keys[0])
     * 
     * @param rb
     *          bundle to extract the i18n'ized values from
     * @param keys
     *          java.util.String keys to extract from
     * @return new JComboBox
     */
    public JComboBox newComboBox(ResourceBundle rb, String[] keys);

    /**
     * Create a JComboBox with the constituents specified by the items names
     * within the specified Object[] array.
     * 
     * @param items
     *          constituents
     * @return new JComboBox
     */
    public JComboBox newLocaleComboBox(String bundleName, Object[] items);

    /**
     * Label text comes from the given bundle and key.
     */
    public JLabel newLabel(String bundleName, String key);

    /**
     * @return A JRadioButton with an empty, unwrapped label.
     */
    public JRadioButton newRadioButton();

    /**
     * @return A JRadioButton with a NON-EMPTY, wrapped label
     */
    public JRadioButton newRadioButton(String bundleName, String key);

    /**
     * Takes a plain name and an Action rather than a bundle name and key.
     */
    public JToggleButton newToggleButton(String name, Action action);
}
