package com.alvator.awt;

import java.awt.event.KeyEvent;

/**
 * Receives the key and focus events of a component through KeyboardInterface. Every callback
 * does nothing until overridden.
 */
public class KeyTool {
    public void gotFocus () {
    }

    public void lostFocus () {
    }

    public void keyPressed ( KeyEvent e ) {
    }

    public void keyReleased ( KeyEvent e ) {
    }

    public void keyTyped ( KeyEvent e ) {
    }
}
