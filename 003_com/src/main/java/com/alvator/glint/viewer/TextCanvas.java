/*
 * Shows plain text as a single-page viewer canvas: a file is decoded as UTF-8 into the editor's
 * document. The navigation, page and listener methods return fixed answers or do nothing, since
 * there is only one page.
 */
package com.alvator.glint.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;

public class TextCanvas extends JEditorPane implements IViewerCanvas {
	/**
	 * Assumes object is a File or other text
	 */
	@Override
	public void setObject(Object o) {
		if (o instanceof File) {
			try {
				// A read failure is not thrown; its message replaces the pane's text.
				read((File)o);
			} catch (IOException ex) {
				setText(ex.toString());
			}
		} else
			setText(o.toString());
	}
	
	@Override
	public void addChangeListener(ChangeListener cl) {
	}

	@Override
	public void removeChangeListener(ChangeListener cl) {
	}

	@Override
	public void read(File f) throws IOException {
		FileInputStream fis = null;
		try {
			read(fis = new FileInputStream(f));
		} finally {
			// fis stays null if the FileInputStream constructor throws, and a failure while
			// closing is ignored so it cannot replace an earlier read error.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	@Override
	public void read(InputStream is) throws IOException {
		try {
			EditorKit kit = createEditorKitForContentType("text/plain");
			// Always decoded as UTF-8 and inserted at offset 0. Existing document text is
			// cleared first.
			getDocument().remove(0, getDocument().getLength());
			kit.read(new InputStreamReader(is, "UTF-8"), getDocument(), 0);
		} catch (BadLocationException ex) {
			// BadLocationException is turned into IOException so callers handle one exception
			// type.
			throw new IOException("Error reading text: " + ex);
		}
	}

	@Override
	public void update() {
	}

	@Override
	public int getPageCount() {
		// Always one page, matching getPageNo, so paging controls have nowhere to move.
		return 1;
	}
	
	@Override
	public void setPageNo(int no) {
	}
	
	@Override
	public int getPageNo() {
		return 1;
	}
	
	@Override
	public JComponent getCanvasComponent() {
		return this;
	}

	public String getStatus() {
		return "";
	}
	
	@Override
	public void first() {
	}

	@Override
	public boolean previous() {
		return false;
	}

	@Override
	public boolean next() {
		return false;
	}

	@Override
	public void last() {
	}

	@Override
	public boolean gotoPage(int no) {
		return false;
	}
}
