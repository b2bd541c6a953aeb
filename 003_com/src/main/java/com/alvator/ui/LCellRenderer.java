/*
 * Renders list cells as a label showing an item's own name and icon when the item implements
 * either rendering interface; any other value gets the default rendering.
 */
package com.alvator.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.alvator.arch.IRenderable2;

/**
 * A list renderer that shows an IRenderable or IRenderable2 by its name and icon.
 */
public class LCellRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean hasFocus) {
        // An item implementing both interfaces uses IRenderable, because this check comes first.
        if (value instanceof IRenderable) {
            IRenderable r = (IRenderable) value;
            // The superclass sets the colours, the border and the name as text; the icon is set
            // afterwards so that it replaces the one the default renderer set.
            super.getListCellRendererComponent(list, r.getName(), index, isSelected, hasFocus);
            setIcon(r.getIcon());
            return this;
        }
        if (value instanceof IRenderable2) {
            IRenderable2 r = (IRenderable2) value;
            super.getListCellRendererComponent(list, r.getRenderableName(), index, isSelected, hasFocus);
            setIcon(r.getRenderableIcon());
            return this;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
    }
}
