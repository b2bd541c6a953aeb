/*
 * Swing form of the page viewer contract: a document is loaded from a stream, a file or an object,
 * and setPageNo moves between pages. ChangeListeners are registered, and the viewer exposes a
 * JComponent.
 */
package com.alvator.glint.viewer;

import com.alvator.ui.INavigation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * A Swing component that shows a document page by page.
 */
public interface IViewerCanvas extends INavigation {
    void addChangeListener(ChangeListener cl);

    void removeChangeListener(ChangeListener cl);

    void setObject(Object o);

    void read(InputStream is) throws IOException;

    void read(File f) throws IOException;

    void update();

    void setPageNo(int no);

    JComponent getCanvasComponent();
}
