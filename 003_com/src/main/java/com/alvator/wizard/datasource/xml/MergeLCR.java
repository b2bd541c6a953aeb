/*
 * Shows a Merge in a JList cell by its localized text instead of its raw value, using the same
 * lookup as MergeTCR.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.data2.datasource.xml.Merge;
import com.alvator.ensemble.I18N;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a Merge in a list by its localized name.
 */
public class MergeLCR
  extends DefaultListCellRenderer
{
  public Component getListCellRendererComponent(JList list, Object value,
    int row, boolean isSelected, boolean hasFocus)
  {
    Merge merge = (Merge)value;
    // The cell text is looked up in the ENSEMBLE bundle under "Merge." plus the merge name; the
    // value must be a non-null Merge or the cast and call fail.
    value = I18N.ENSEMBLE.getString("Merge." + merge.getName());
    return super.getListCellRendererComponent(list, value, row, isSelected, hasFocus);
  }

}
