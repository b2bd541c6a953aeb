/*
 * Opens a 400x300 frame of nested ElxSplitPane instances for manual viewing. A left filler sits
 * beside a vertical split whose lower half is a further horizontal split of two fillers.
 */
package com.alvator.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class TestSplitPane {
	private JFrame m_Frame;

	public static void main(String args[]) {
		new TestSplitPane();
	}

	public TestSplitPane() {
		m_Frame = new JFrame("TestSplitPane");
		m_Frame.setBounds(50, 50, 400, 300);
		m_Frame.getContentPane().add(splitPane());
		m_Frame.setVisible(true);
	}

	protected JSplitPane splitPane() {
		JSplitPane horz = new ElxSplitPane(
			JSplitPane.HORIZONTAL_SPLIT, new Filler(), new Filler());
		JSplitPane vert = new ElxSplitPane(
			JSplitPane.VERTICAL_SPLIT, new Filler(), horz);

		JSplitPane ret = new ElxSplitPane(JSplitPane.HORIZONTAL_SPLIT, new Filler(), vert);
		// Puts the outer divider 200 pixels from the left.
		ret.setDividerLocation(200);
		return ret;
	}

	private static class Filler extends JComponent {
		public Filler() {}
		/**
		 * Paints its whole area in the system control colour so each pane is visible.
		 */
		public void paintComponent(Graphics g) {
			Dimension sz = getSize();
			g.setColor(SystemColor.control);
			g.fillRect(0, 0, sz.width, sz.height);
		}
	}
}
