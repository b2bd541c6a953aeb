/*
 * Shows a Merge in a JTable cell by its localized text, using the same lookup as MergeLCR.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.data2.datasource.xml.Merge;
import com.alvator.ensemble.I18N;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a Merge in a table cell by its localized name.
 */
public class MergeTCR
  extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column)
  {
    Merge merge = (Merge)value;
    // The key is "Merge." plus the merge name, as in MergeLCR; a null or non-Merge value fails
    // before the default renderer is reached.
    value = I18N.ENSEMBLE.getString("Merge." + merge.getName());
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

}
