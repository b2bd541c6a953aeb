/*
 * Holds the application's main frame and offers helpers that act on it: dialog ownership, enabled
 * state and cursor. The frame is fetched lazily from the ElixirFrame known to Elixir unless
 * setFrame has supplied one. constrainToScreen moves a window so that it fits within the screen
 * size.
 */
package com.alvator.awt;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JFrame;

public class UIManager
{
    public static void constrainToScreen(Window w)
    {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle rc = w.getBounds();
        // Right and bottom overflow are fixed before negative positions, so a window larger than
        // the screen is pinned to the top-left with its size unchanged: width 1200 at x 100 on a
        // 1024 screen goes to -176, then 0.
        if (rc.x + rc.width > dim.width)
            rc.x = dim.width - rc.width;
        if (rc.y + rc.height > dim.height)
            rc.y = dim.height - rc.height;
        if (rc.x < 0)
            rc.x = 0;
        if (rc.y < 0)
            rc.y = 0;
        w.setBounds(rc.x, rc.y, rc.width, rc.height);

    }

    public static void setFrame(JFrame f)
    {
        m_Frame = f;
    }

    public static JFrame getFrame()
    {
        // Once cached, the frame is not fetched again unless setFrame replaces it.
        if (m_Frame == null) {
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            m_Frame = f.getFrame();
        }
        return m_Frame;
    }

    public static void setFrameEnabled(boolean b)
    {
        getFrame().setEnabled(b);
    }

    public static Cursor setCursor(Cursor c)
    {
        // Returns the previous cursor so a caller can restore it after a wait.
        Cursor old = getFrame().getCursor();
        getFrame().setCursor(c);
        return old;
    }

    public static void setWaitCursor()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public static void setDefaultCursor()
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    private static JFrame m_Frame;
}
