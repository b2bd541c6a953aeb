/*
 * Lays components out as label/field rows. Even-index components are labels, right-aligned in a
 * column as wide as the widest label, and each odd-index component fills the rest of its row. Rows
 * stack down from the top inset plus the vertical gap, and each row is as tall as its field's
 * preferred height.
 */
package com.alvator.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class LabelLayout implements LayoutManager {
    private int m_HGap;
    private int m_VGap;
    
    public LabelLayout () {
        this ( 5, 5 );
    }
    
    public LabelLayout ( int hGap, int vGap ) {
        m_HGap = hGap;
        m_VGap = vGap;
    }
    
    public void addLayoutComponent ( String s, Component c ) {
        ;
    }
    
    public void removeLayoutComponent ( Component c ) {
        ;
    }
    
    public Dimension preferredLayoutSize ( Container parent ) {
        return minimumLayoutSize ( parent );
    }
    
    public Dimension minimumLayoutSize ( Container parent ) {
        // Keeps the container's current width and computes only the height.
        Dimension dim = parent.getSize ();
        Component components[] = parent.getComponents ();
        Insets in = parent.getInsets ();
        
        int sz = components.length;
        // Adds the insets, one vertical gap above and one below, and each field's preferred
        // height; label heights are not counted.
        int y = in.top + in.bottom + 2 * m_VGap;
        
        for ( int i = 1; i < sz; i += 2 ) {
            Component c = components[i];
            Dimension d = c.getPreferredSize ();
            
            y += d.height;
        }
        
        dim.height = y;
        return dim;
    }
    
    public void layoutContainer ( Container parent ) {
        Component components[] = parent.getComponents ();
        Dimension dim = parent.getSize ();
        
        if ( dim.width == 0 || dim.height == 0 )
            return;
            
        Insets in = parent.getInsets ();
		// rc.width holds the right edge inside the insets, so each field ends one horizontal gap
		// before it.
		Rectangle rc = new Rectangle ( in.left, in.top, dim.width - in.right, dim.height - in.bottom );
		
		int maxLeftWidth = 0;
		
		int sz = components.length;
		for ( int i = 0; i < sz; i += 2 ) {
		    Component c = components[i];
		    Dimension d = c.getPreferredSize ();
		    if ( d.width > maxLeftWidth )
		        maxLeftWidth = d.width;
		}
		
		int y = in.top + m_VGap;
		// With hGap 5 and a widest label of 60, fields sit 65 and a 40-wide label 25 right of the left inset.
		int rhs = in.left + m_HGap + maxLeftWidth;
		for ( int i = 0; i < sz; ++i ) {
		    Component c = components[i];
		    Dimension d = c.getPreferredSize ();
		    
		    if ( ( i & 1 ) == 0 ) {
		        c.setBounds ( in.left + m_HGap + maxLeftWidth - d.width, y, d.width, d.height );
		    }
		    else {
		        c.setBounds ( rhs, y, rc.width - rhs - m_HGap, d.height );
                // Only fields advance y, so a label taller than its field reaches into the next
                // row.
                y += d.height;
		    }
		}
    }
}
