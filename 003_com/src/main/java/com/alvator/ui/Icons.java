package com.alvator.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small generated icons.
 */
public class Icons {
    private Icons() {
    }

    /**
     * A 12x12 swatch of the colour with a dark frame; an empty frame for null.
     */
    public static Icon getColourIcon(final Color c) {
        return new Icon() {
            public void paintIcon(Component comp, Graphics g, int x, int y) {
                if (c != null) {
                    g.setColor(c);
                    g.fillRect(x, y, 12, 12);
                }
                g.setColor(Color.DARK_GRAY);
                g.drawRect(x, y, 11, 11);
            }

            public int getIconWidth() {
                return 12;
            }

            public int getIconHeight() {
                return 12;
            }
        };
    }
}
