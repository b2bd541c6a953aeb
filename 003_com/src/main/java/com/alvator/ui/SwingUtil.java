package com.alvator.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Static helpers for Swing.
 */
public class SwingUtil {
    private SwingUtil() {
    }

    /**
     * Enables or disables everything inside the component. The component itself is the caller's:
     * a container's own setEnabled calls this for its children.
     */
    public static void setEnabled(Component c, boolean enabled) {
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                child.setEnabled(enabled);
                setEnabled(child, enabled);
            }
        }
    }

    /**
     * Makes the component accept copy and move drops, reported to the listener. Without a display
     * nothing can be dropped, and the component gets no drop target.
     */
    public static void setupDropTarget(Component c, DropTargetListener dtl) {
        if (!java.awt.GraphicsEnvironment.isHeadless())
            new DropTarget(c, DnDConstants.ACTION_COPY_OR_MOVE, dtl, true);
    }

    /**
     * Runs the code on the event thread and waits for it; on the event thread it runs at once.
     */
    public static void invokeAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        }
    }
}
