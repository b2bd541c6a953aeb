package com.alvator.arch;

import com.alvator.arch.licence.DefaultUserUtil;
import com.alvator.arch.licence.LicenceException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * The default per user information for an application
 */
public class DefaultUser implements IUser {
    private IApplication m_App;

	private static Logger m_Log = Logger.getLogger(DefaultUser.class);

    /**
     * Remove the preference node for the given class. This
     * will reset all the saved preferences for the given
     * class.
     * @param app the application type
     */
    static public void resetState(Class<?> app) {
	    // Removes the whole package node, so every saved frame, split, table and preference for
	    // that application is reset.
	    Preferences p = Preferences.userNodeForPackage(app);
        if (p != null) {
            try {
                p.removeNode();
            } catch (BackingStoreException ex) {
            	m_Log.error("Unable to reset state: " + ex);
            }
        }
    }

    /**
     * Constructor
     * @param app the respective app
     */
    public DefaultUser(IApplication app) {
        m_App = app;
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#loadFrameData(java.lang.String, java.awt.Window)
     */
    public void loadFrameData(String name, Window w) {
        Preferences p = Preferences.userNodeForPackage(m_App.getClass());
        Preferences fp = null;
        if (w instanceof JFrame) {
            // Node paths are relative to the application's package node and separate frames,
            // dialogs and other windows that share a name.
            fp = p.node("frame/" + name);
        } else if (w instanceof JDialog) {
            fp = p.node("dialog/" + name);
        } else {
            fp = p.node("window/" + name);
        }
        // Saved values default to the window's current bounds, so a window with nothing saved
        // keeps its size and position.
        int state = fp.getInt("state", Frame.NORMAL);
        Rectangle rc = w.getBounds();
        int left      = fp.getInt("left", rc.x);
        int top       = fp.getInt("top", rc.y);
        int width     = fp.getInt("width", rc.width);
        int height    = fp.getInt("height", rc.height);
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        if (left < 0) { left = 0; }
        if (top < 0) { top = 0; }
        // Size is clamped before the position is shifted. Since width is then at most the screen
        // width, the shift can never push left below zero. For example, on a 1920x1080 screen a
        // saved left of 1500 with width 800 overhangs by 380, so left becomes 1120.
        if (width > sz.width) { width = sz.width; }
        if (height > sz.height) { height = sz.height; }
        if (left + width > sz.width) { left -= left + width - sz.width; }
        if (top + height > sz.height) { top -= top + height - sz.height; }

        w.setBounds(left, top, width, height);
        // The extended state is applied after the bounds, so a maximized frame still has its
        // normal bounds to return to.
        if (w instanceof JFrame) {
            ((JFrame)w).setExtendedState(state);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#saveFrameData(java.lang.String, java.awt.Window)
     */
    public void saveFrameData(String name, Window w) {
        try {
            Preferences p = Preferences.userNodeForPackage(m_App.getClass());
            Preferences fp = null;
            if (w instanceof JFrame) {
                fp = p.node("frame/" + name);
                // The extended state is stored first, then the frame is reset to NORMAL so that
                // the bounds read below are the unmaximized ones. Saving therefore also
                // un-maximizes the frame.
                fp.putInt("state", ((JFrame)w).getExtendedState());
                // reset to the normal state before the bounds are read below
                ((JFrame)w).setExtendedState(JFrame.NORMAL);
            } else if (w instanceof JDialog) {
                fp = p.node("dialog/" + name);
            } else {
                // Only JFrame and JDialog can be saved. Other windows throw here, and this
                // exception is not caught.
                throw new IllegalArgumentException("Window type " + w.getClass() +
                    " not supported");
            }
            Rectangle rc = w.getBounds();
            fp.putInt("left", rc.x);
            fp.putInt("top", rc.y);
            fp.putInt("width", rc.width);
            fp.putInt("height", rc.height);
            fp.flush();
        } catch (BackingStoreException ex) {
        	m_Log.warn("Unable to save frame configuration: " + ex);
        }
    }

    /**
     * Clear all saved data for the given group
     * @param name the name of the group
     */
    public void clearFrameData(String name) {
        try {
            Preferences p = Preferences.userNodeForPackage(m_App.getClass());
            // Frames and dialogs are saved under "frame/" and "dialog/"; clear() removes only the
            // node's keys, not its child nodes.
            for (String kind : new String[] {"frame/", "dialog/"}) {
                Preferences fp = p.node(kind + name);
                fp.clear();
                fp.flush();
            }
        } catch (BackingStoreException ex) {
        	m_Log.warn("Unable to clear frame configuration: " + ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#getSplit(java.lang.String, int)
     */
    public int getSplit(String name, int defValue) {
        Preferences p = Preferences.userNodeForPackage(m_App.getClass());
        Preferences sp = p.node("splits");
        return sp.getInt(name, defValue);
    }
    
    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#setSplit(java.lang.String, int)
     */
    public void setSplit(String name, int split) {
        try {
            Preferences p = Preferences.userNodeForPackage(m_App.getClass());
            Preferences sp = p.node("splits");
            sp.putInt(name, split);
            sp.flush();
        } catch (BackingStoreException ex) {
        	m_Log.warn("Unable to save split configuration: " + ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#loadTableData(java.lang.String, javax.swing.JTable)
     */
    public void loadTableData(String name, JTable t) {
        Preferences p = Preferences.userNodeForPackage(m_App.getClass());
        Preferences tp = p.node("tables");
        // s is null when nothing has been saved for this table yet.
        String s = tp.get(name, null);
        ManagedTable.setTableString(t, s);
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#saveTableData(java.lang.String, javax.swing.JTable)
     */
    public void saveTableData(String name, JTable t) {
        try {
            Preferences p = Preferences.userNodeForPackage(m_App.getClass());
            Preferences tp = p.node("tables");
            String s = ManagedTable.getTableString(t);
            tp.put(name, s);
            tp.flush();
        } catch (BackingStoreException ex) {
        	m_Log.warn("Unable to save table configuration: " + ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#setInt(java.lang.String, int)
     */
    public void setInt(String name, int i) {
        try {
            Preferences p = Preferences.userNodeForPackage(m_App.getClass());
            Preferences tp = p.node("preferences");
            tp.putInt(name, i);
            tp.flush();
        } catch (BackingStoreException ex) {
        	m_Log.warn("Unable to save int " + name + ": " + ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#getInt(java.lang.String, int)
     */
    public int getInt(String name, int defaultValue) {
        Preferences p = Preferences.userNodeForPackage(m_App.getClass());
        Preferences tp = p.node("preferences");
        return tp.getInt(name, defaultValue);
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#setString(java.lang.String, java.lang.String)
     */
    public void setString(String name, String s) {
        try {
            Preferences p = Preferences.userNodeForPackage(m_App.getClass());
            Preferences tp = p.node("preferences");
            // Preferences.put throws NullPointerException for a null value.
            tp.put(name, s);
            tp.flush();
        } catch (BackingStoreException ex) {
        	m_Log.warn("Unable to save " + name + ": " + ex);
        }
    }

    /* (non-Javadoc)
     * @see com.alvator.arch.IUser#getString(java.lang.String, java.lang.String)
     */
    public String getString(String name, String defaultValue) {
        Preferences p = Preferences.userNodeForPackage(m_App.getClass());
        Preferences tp = p.node("preferences");
        return tp.get(name, defaultValue);
    }

	public void saveLicense(String licenseText) throws LicenceException {
		DefaultUserUtil.saveLicence(licenseText);		
	}
}

// END CLASS
