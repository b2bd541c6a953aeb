/*
 * Builds label/field forms on LabelLayoutEx. Components are added in array order, so each even
 * entry becomes a row's left label and the next entry becomes its right-hand partner.
 */
package com.alvator.qb.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class LabelLayoutHelper {
  public static JPanel makePanelWith(Component[] components, String s, Insets insets, int hgap, int vgap) {
    JPanel pnl = new JPanel();
    arrangeAsPairs(pnl, components, s, hgap, vgap);
    setEmptyBorder(pnl, insets);
    return pnl;
  }

  public static void arrangeAsPairs(Container con, Component[] components, String s, int hgap, int vgap) {
    con.setLayout(new LabelLayoutEx(hgap, vgap));
    int size = components.length;
    for (int i = 0; i < size; i++) {
      if (i % 2 == 0) {
        con.add(components[i]);
        continue;
      }
      // Only right-hand components receive the constraint string, which LabelLayoutEx checks for
      // "FIXED".
      con.add(components[i], s);
    }
  }

  /**
   * A null insets leaves the panel's existing border untouched.
   */
  public static JPanel setEmptyBorder(JPanel panel, Insets insets) {
    if (insets != null) {
      panel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }
    return panel;
  }
}
