/*
 * Demo entry point that opens a window with a ViewerToolBar on top and an AWTGlintCanvas inside a
 * ScrollPane below, with the toolbar wired to the canvas.
 */
package com.alvator.glint.awt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Main
{
	public static void main(String[] args)
	{
		new Main();
	}
	
	private Main()
	{
		Frame f = new Frame("AWT Glint Demo");
		f.addWindowListener(new WL());
		f.setLayout(new BorderLayout());
		ViewerToolBar toolbar = new ViewerToolBar();
		AWTGlintCanvas viewer = new AWTGlintCanvas();
		toolbar.setViewer(viewer);
		f.add(toolbar, BorderLayout.NORTH);
		ScrollPane scroller = new ScrollPane();
		scroller.add(viewer);
		f.add(scroller, BorderLayout.CENTER);
		f.setBounds(50, 50, 600, 700);
		f.setVisible(true);
	}

	private class WL extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			// Closing disposes the window without calling System.exit.
			e.getWindow().dispose();
		}
	}
}
