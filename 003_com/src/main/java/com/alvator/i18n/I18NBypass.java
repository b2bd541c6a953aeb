package com.alvator.i18n;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Widgets whose text is used as given: already translated, or data such as a column name.
 */
public class I18NBypass
{
    public static JLabel newLabel(String text)
    {
        return new JLabel(text);
    }

    public static JCheckBox newCheckBox(String text)
    {
        return new JCheckBox(text);
    }

    public static JMenuItem newMenuItem(String text)
    {
        return new JMenuItem(text);
    }
}
