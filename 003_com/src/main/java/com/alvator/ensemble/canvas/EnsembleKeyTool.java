/*
 * Routes diagram cut, copy and paste keystrokes to the canvas panel given at construction, without
 * using the diagram argument each method receives.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.diagram.DiagramKeyTool;

public class EnsembleKeyTool extends DiagramKeyTool {
	private ICanvasPanel m_CanvasPanel;

	public EnsembleKeyTool(ICanvasPanel cp) {
		m_CanvasPanel = cp;
	}

	protected void cut(Diagram diagram) {
		m_CanvasPanel.cut();
	}

	protected void copy(Diagram diagram) {
		m_CanvasPanel.copy();
	}

	protected void paste(Diagram diagram) {
		m_CanvasPanel.paste();
	}
}
