package com.alvator.i18n;

import java.awt.Component;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Bundles by name, and a renderer that shows bundle keys translated.
 */
public class UIFactory
{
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
                    return m_Bundle.getString(value.toString());
                }
                catch (MissingResourceException ex)
                {
                    // shown untranslated
                }
            }
            return value;
        }

        private final ResourceBundle m_Bundle;
        private final DefaultListCellRenderer m_List = new DefaultListCellRenderer();
        private final DefaultTableCellRenderer m_Table = new DefaultTableCellRenderer();
    }
}
