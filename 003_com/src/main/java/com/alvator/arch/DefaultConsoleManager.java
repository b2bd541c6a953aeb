package com.alvator.arch;

import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The console manager for the application.
 */
public class DefaultConsoleManager implements IConsoleManager {
    /**
     * A null frame means the console is not showing; isShowing relies on this.
     */
    JFrame m_Frame;
    ConsolePanel m_Panel;

    /**
     * Show the console panel. If it is already
     * showing, bring to front.
     */
    public void show() {
        if (m_Frame == null) {
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            IApplication app = Elixir.get(IApplication.class);
            String title = Bundle.ARCH.getString("Console.Title");
            m_Frame = new ManagedFrame("Console", app.getTitle() + " " + title);
            m_Frame.setIconImage(I18NUtil.getIcon(Bundle.ARCH, "Console")
                            .getImage());
            m_Panel = new ConsolePanel();
            m_Frame.getContentPane().add(m_Panel);
            // Closing is handled by WL, so the panel can save its column layout before the frame
            // goes away.
            m_Frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            m_Frame.addWindowListener(new WL());
            m_Frame.setSize(500, 400);
            m_Frame.setLocationRelativeTo(f.getFrame());
            m_Frame.setVisible(true);
        } else {
            // A frame that is already open is restored if minimized and then focused, instead of
            // creating a second console.
            if (m_Frame.getState() == JFrame.ICONIFIED) {
                m_Frame.setState(JFrame.NORMAL);
            }
            m_Frame.requestFocus();
        } 
    }

    public void hide() {
        if (m_Frame != null) {
            // Saves the table layout before disposing. dispose() does not fire windowClosing, so
            // the layout is not saved twice.
            m_Panel.dispose();
            m_Frame.dispose();
            m_Frame = null;
        }
    }

    public boolean isShowing() {
        return m_Frame != null;
    }

    private class WL extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent ev) {
            m_Panel.dispose();
            ev.getWindow().dispose();
        }
        public void windowClosed(WindowEvent ev) {
            // Clears the frame so the next show() builds a new console.
            m_Frame = null;
        }        
    }

}

// END CLASS
