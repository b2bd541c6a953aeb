/*
 * Stacks all children at the container's inset origin, each at its own preferred size, so they
 * overlap rather than line up.
 */
package com.alvator.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Puts every child at the top left corner at its preferred size; the container prefers the size
 * of its largest child.
 */
public class TopLeftLayoutManager implements LayoutManager {
    /**
     * Names and constraints are ignored; layout reads the children from the container on every
     * pass.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * The width and height maxima may come from different children: a 100x20 child and a 30x80
     * child give 100x80, plus insets.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int w = 0;
        int h = 0;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    /**
     * No smaller size is offered; the minimum is the preferred size.
     */
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            // Children are not clipped, so a child larger than the parent extends past it.
            c.setBounds(in.left, in.top, d.width, d.height);
        }
    }
}
