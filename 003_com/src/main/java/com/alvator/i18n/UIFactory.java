/*
 * Fetches text by bundle name and builds Swing buttons, check boxes, labels, radio buttons and
 * combo boxes from it. Every lookup goes through getBundle(bundleName) and then I18NUtil. The
 * keyed builders use the key both as the bundle key and, through named, as the component name, so
 * a ResourceMap.injectComponents pass over the container reaches the component under that same
 * key. Combo boxes either hold translated strings outright or hold raw values that
 * I18NCellRenderer translates as they are drawn.
 */
package com.alvator.i18n;

import com.alvator.property.Name;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Bundles by name, and a renderer that shows bundle keys translated. As the designer's IUIFactory
 * it builds components named by their key, with the bundle's text for it.
 */
public class UIFactory implements IUIFactory
{
    /**
     * The bundle is looked up by name on every call; the key lookup and any argument substitution
     * are left to I18NUtil.
     */
    public String getString(String bundleName, String key) { return I18NUtil.getString(getBundle(bundleName), key); }

    public String getString(String bundleName, String key, String arg) { return I18NUtil.getString(getBundle(bundleName), key, arg); }

    public String getString(String bundleName, String key, Object[] args) { return I18NUtil.getString(getBundle(bundleName), key, args); }

    /**
     * Tips live under the key plus ".Tip", so key "Ok" reads "Ok.Tip" from the same bundle.
     */
    public String getTip(String bundleName, String key) { return getString(bundleName, key + ".Tip"); }

    public String[] getStrings(String bundleName, String prefix, String[] keys)
    {
        // One result per key, in the same order; the prefix is joined with no separator, so prefix
        // "Location." and key "North" look up "Location.North", as in MapConstants.LOC_KEYS.
        String[] ret = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            ret[i] = getString(bundleName, prefix + keys[i]);
        return ret;
    }

    public Name[] getNames(String bundleName, String prefix, String[] keys)
    {
        Name[] ret = new Name[keys.length];
        // Each Name is built from the bare key and its looked-up text, so the untranslated key
        // stays beside the shown one.
        for (int i = 0; i < keys.length; i++)
            ret[i] = new Name(keys[i], getString(bundleName, prefix + keys[i]));
        return ret;
    }

    public JButton newButton(String bundleName, String key, ActionListener listener)
    {
        JButton b = named(key, new JButton(getString(bundleName, key)));
        // A null listener leaves the button without one.
        if (listener != null)
            b.addActionListener(listener);
        return b;
    }

    public JButton newButton(String bundleName, String key, String actionCommand)
    {
        JButton b = named(key, new JButton(getString(bundleName, key)));
        // While the command is null, Swing reports the button's text as its action command.
        b.setActionCommand(actionCommand);
        return b;
    }

    public JCheckBox newCheckBox() { return new JCheckBox(); }

    public JCheckBox newCheckBox(String bundleName, String key) { return named(key, new JCheckBox(getString(bundleName, key))); }

    public JCheckBox newCheckBox(String bundleName, String key, boolean selected) { return named(key, new JCheckBox(getString(bundleName, key), selected)); }

    public JComboBox newComboBox(String[] items) { return new JComboBox(items); }

    public JComboBox newComboBox(ResourceBundle rb, Vector locales) { return newComboBox(rb, locales.toArray()); }

    public JComboBox newComboBox(ResourceBundle rb, Object[] locales)
    {
        String[] items = new String[locales.length];
        // Each element must be a Locale, or the cast throws ClassCastException; items show the
        // language name in the JVM's default display locale.
        for (int i = 0; i < locales.length; i++)
            items[i] = ((Locale) locales[i]).getDisplayLanguage();
        return new JComboBox(items);
    }

    public JComboBox newComboBox(ResourceBundle rb, String[] keys) { return new JComboBox(I18NUtil.getStrings(rb, keys)); }

    public JComboBox newLocaleComboBox(String bundleName, Object[] items)
    {
        // Unlike the other combo boxes, the items stay raw values, so getSelectedItem returns the
        // value while the renderer shows its bundle text.
        JComboBox cb = new JComboBox(items);
        cb.setRenderer(new I18NCellRenderer(getBundle(bundleName)));
        return cb;
    }

    public JLabel newLabel(String bundleName, String key) { return named(key, new JLabel(getString(bundleName, key))); }

    public JRadioButton newRadioButton() { return new JRadioButton(); }

    public JRadioButton newRadioButton(String bundleName, String key) { return named(key, new JRadioButton(getString(bundleName, key))); }

    /**
     * Named by the given name; the text and icon come from the action, not from a bundle.
     */
    public JToggleButton newToggleButton(String name, Action action) { return named(name, new JToggleButton(action)); }

    private static <T extends Component> T named(String name, T c)
    {
        // Returns the same component, typed as given, so each builder can name and return it in
        // one expression.
        c.setName(name);
        return c;
    }

    /**
     * The bundle of that name ("i18n.ensemble"); throws MissingResourceException when there is none.
     */
    public static ResourceBundle getBundle(String name)
    {
        return RBWrapper.getWrappedBundle(name);
    }

    /**
     * Renders each list or table value as the bundle's text for it, or as it is when the bundle
     * lacks it.
     */
    public static class I18NCellRenderer implements ListCellRenderer<Object>, TableCellRenderer
    {
        public I18NCellRenderer(ResourceBundle rb)
        {
            m_Bundle = rb;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
        {
            // Drawing is left to a stock renderer given the translated value, so colours,
            // selection and focus look as they do in an untranslated list.
            return m_List.getListCellRendererComponent(list, translate(value), index, isSelected,
                cellHasFocus);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            return m_Table.getTableCellRendererComponent(table, translate(value), isSelected,
                hasFocus, row, column);
        }

        private Object translate(Object value)
        {
            if (value != null)
            {
                try
                {
                    // The value's toString is the key, so an item "Location.North" shows the
                    // bundle's text for that key.
                    return m_Bundle.getString(value.toString());
                }
                catch (MissingResourceException ex)
                {
                    // shown untranslated
                }
            }
            // Null values and keys the bundle lacks come back unchanged.
            return value;
        }

        private final ResourceBundle m_Bundle;
        /**
         * One stock renderer per kind is reused for every cell, as Swing paints each cell by
         * configuring a single component.
         */
        private final DefaultListCellRenderer m_List = new DefaultListCellRenderer();
        private final DefaultTableCellRenderer m_Table = new DefaultTableCellRenderer();
    }
}
