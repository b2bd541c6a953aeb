/*
 * Lays out a container's children as label/field pairs in rows. Even-indexed children form a left
 * column sized to the widest of them, and the following odd-indexed child fills the rest of its
 * row. Components added with a string constraint record it in a map, which layoutContainer checks
 * to keep "FIXED" right-hand children at their preferred width. The vertical alignment decides how
 * the shorter component of a row is offset against the taller one.
 */
package com.alvator.qb.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Hashtable;

public class LabelLayoutEx implements LayoutManager, Serializable {
  private int m_HGap;
  private int m_VGap;
  private int m_Alignment;
  public static final int TOP = 1;
  public static final int CENTER = 2;
  public static final int BOTTOM = 3;

  /**
   * Defaults are a 5 pixel horizontal gap, no vertical gap and top alignment.
   */
  public LabelLayoutEx() {
    this(5, 0);
  }

  public LabelLayoutEx(int hGap, int vGap) {
    this(hGap, vGap, TOP);
  }

  public LabelLayoutEx(int hGap, int vGap, int align) {
    this.m_HGap = hGap;
    this.m_VGap = vGap;
    this.m_Alignment = align;
  }

  public void setVerticalAlignment(int align) {
    this.m_Alignment = align;
  }

  public void addLayoutComponent(String s, Component c) {
    this.m_Map.put(c, (s == null) ? "" : s);
  }

  public void removeLayoutComponent(Component c) {
    this.m_Map.remove(c);
  }

  public Dimension preferredLayoutSize(Container parent) {
    return minimumLayoutSize(parent);
  }

  /**
   * Width is the widest left plus the gap plus the widest right, each measured on its own. For
   * example, gap 5 with rows of widths (40,100) and (60,80) gives 60+5+100=165, plus insets. Row
   * heights add up, with a vertical gap only between rows.
   */
  public Dimension minimumLayoutSize(Container parent) {
    Component[] components = parent.getComponents();
    Insets in = parent.getInsets();
    int sz = components.length;
    int x = 0;
    int y = 0;

    int maxLeft = 0;
    int maxRight = 0;
    for (int row = 0; row < sz / 2; row++) {
      Dimension d = minimumLayoutSize(parent, row);
      int leftW = components[row * 2].getPreferredSize().width;
      maxLeft = Math.max(maxLeft, leftW);
      // The right-hand width is recovered from the pair width by subtracting the gap and the left
      // width.
      maxRight = Math.max(maxRight, d.width - this.m_HGap - leftW);
      x = maxLeft + this.m_HGap + maxRight;
      y += d.height;
      if (row + 1 < sz / 2)
        y += this.m_VGap;
    }
    return new Dimension(in.left + x + in.right, in.top + y + in.bottom);
  }

  /**
   * Gives the combined preferred size of one pair: both widths plus the gap, and the height of the
   * taller component.
   */
  private Dimension minimumLayoutSize(Container parent, int row) {
    Component[] components = parent.getComponents();
    Component left = components[row * 2];
    Component right = components[row * 2 + 1];
    Dimension leftd = left.getPreferredSize();
    Dimension rightd = right.getPreferredSize();
    return new Dimension(leftd.width + this.m_HGap + rightd.width, Math.max(leftd.height, rightd.height));
  }

  public void layoutContainer(Container parent) {
    Component[] components = parent.getComponents();
    Dimension dim = parent.getSize();
    // Nothing is placed while the container has no area.
    if (dim.width == 0 || dim.height == 0)
      return;
    Insets in = parent.getInsets();
    int maxLeftWidth = 0;
    int sz = components.length;
    int i = 0;
    // Stepping by two visits only left-hand children, so the left column takes their maximum
    // width.
    for (; i < sz; i += 2) {
      Component c = components[i];
      Dimension d = c.getPreferredSize();
      if (d.width > maxLeftWidth)
        maxLeftWidth = d.width;
    }
    int y = in.top;
    int rhsX = in.left + this.m_HGap + maxLeftWidth;
    // Right-hand children stretch from just after the gap to the right inset.
    int rhsW = dim.width - in.right - rhsX;

    for (int row = 0; row < sz / 2; row++) {
      Component left = components[row * 2];
      Component right = components[row * 2 + 1];
      Dimension leftd = left.getPreferredSize();
      Dimension rightd = right.getPreferredSize();
      int rowoffset = 0;

      // The offset is half the height difference for CENTER and the whole difference for BOTTOM.
      // Heights 20 and 30 give 5 or 10, and TOP keeps 0.
      if (this.m_Alignment == CENTER) {
        rowoffset = (leftd.height > rightd.height) ? ((leftd.height - rightd.height) / 2) : ((rightd.height - leftd.height) / 2);
      } else if (this.m_Alignment == BOTTOM) {
        rowoffset = (leftd.height > rightd.height) ? (leftd.height - rightd.height) : (rightd.height - leftd.height);
      }

      // a right-hand component added with "FIXED" keeps its preferred width
      String value = this.m_Map.get(right);
      // The offset moves only the shorter component down, while the taller one stays at the top of
      // the row.
      if (rightd.height > leftd.height) {
        left.setBounds(in.left, y + rowoffset, maxLeftWidth, leftd.height);
        if (value != null && value.equals("FIXED")) {
          right.setBounds(rhsX, y, rightd.width, rightd.height);
        } else {
          right.setBounds(rhsX, y, rhsW, rightd.height);
        }
      } else {
        left.setBounds(in.left, y, maxLeftWidth, leftd.height);
        if (value != null && value.equals("FIXED")) {
          right.setBounds(rhsX, y + rowoffset, rightd.width, rightd.height);
        } else {
          right.setBounds(rhsX, y + rowoffset, rhsW, rightd.height);
        }
      }

      // Each row advances by its taller component plus the vertical gap.
      y += Math.max(leftd.height, rightd.height);
      y += this.m_VGap;
    }
  }

  private Hashtable<Component, String> m_Map = new Hashtable<Component, String>();
}
