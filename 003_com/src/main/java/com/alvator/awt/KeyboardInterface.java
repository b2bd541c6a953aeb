/*
 * Listens for key and focus events on one component and forwards each key event to the current
 * KeyTool, if any. Focus is tracked in m_Focus, so a tool swapped in later still gets matching
 * gotFocus and lostFocus calls.
 */
package com.alvator.awt;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class KeyboardInterface implements KeyListener, FocusListener {
    KeyTool m_KeyTool;
    boolean m_Focus;
    
    public KeyboardInterface ( Component comp ) {
        super ();
        comp.addKeyListener ( this );
        comp.addFocusListener ( this );
    }

    public void setKeyTool ( KeyTool kt ) {
        // While the component has focus, the outgoing tool is told it lost focus and the incoming
        // one that it gained it, which keeps each tool's focus calls paired.
        if ( m_KeyTool != null && m_Focus )
            m_KeyTool.lostFocus ();
            
        m_KeyTool = kt;
        
        if ( m_KeyTool != null && m_Focus )
            m_KeyTool.gotFocus ();
    }
    
    public void focusGained ( FocusEvent e ) {
        m_Focus = true;
        if ( m_KeyTool != null )
            m_KeyTool.gotFocus ();
    }
    
    public void focusLost ( FocusEvent e ) {
        m_Focus = false;
        if ( m_KeyTool != null )
            m_KeyTool.lostFocus ();
    }
    
    public void keyPressed ( KeyEvent e ) {
        if ( m_KeyTool != null )
            m_KeyTool.keyPressed ( e );
    }

    public void keyReleased ( KeyEvent e ) {
        if ( m_KeyTool != null )
            m_KeyTool.keyReleased ( e );
    }

    public void keyTyped ( KeyEvent e ) {
        if ( m_KeyTool != null )
            m_KeyTool.keyTyped ( e );
    }
}
