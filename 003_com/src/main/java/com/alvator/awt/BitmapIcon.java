/*
 * Builds a Swing Icon from a raw int pixel array of w by h and delegates size queries and painting
 * to the resulting ImageIcon.
 */
package com.alvator.awt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BitmapIcon implements Icon {
    private Icon m_Icon;
    
    public BitmapIcon (int w, int h, int[] pixels ) {
        super ();
        // An offset of 0 and a scan size of w mean the rows lie back to back, so pixels needs at
        // least w*h entries.
        MemoryImageSource mis = new MemoryImageSource ( w, h, pixels, 0, w );
        Image im = Toolkit.getDefaultToolkit().createImage ( mis );
        m_Icon = new ImageIcon ( im );
    }
    
    public int getIconWidth() {
        return m_Icon.getIconWidth();
    }

    public int getIconHeight() {
        return m_Icon.getIconHeight();
    }

    public void paintIcon ( Component c, Graphics g, int x, int y ) {
        m_Icon.paintIcon ( c, g, x, y );
    }
}
