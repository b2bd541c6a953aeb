package com.alvator.canvas.diagram;

import javax.swing.JFrame;

/**
 * What a canvas reports to the panel that shows it.
 */
public interface ICanvasContext
{
	public void diagramOpened();

	public void diagramChanged(int facet);

	public void displayWarning(String msg);

	public JFrame getFrame();
}
