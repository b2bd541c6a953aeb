/*
 * A keyboard handler for a diagram canvas. Arrow keys move the current selection; on key release,
 * Delete and Ctrl with A, C, V, X, Y or Z run delete, select-all, copy, paste, cut, redo or undo.
 * It reaches the diagram, its selection manager and its command manager through the canvas given
 * to setCanvas, which must come before any key event. Most actions do nothing when the diagram is
 * not editable, and failures beep.
 */
package com.alvator.canvas.diagram;

import com.alvator.awt.KeyTool;
import com.alvator.canvas.commands.DeleteCmd;
import com.alvator.canvas.commands.SelectAllCmd;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.xml.XmlUtil;
import com.alvator.command.CommandManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class DiagramKeyTool extends KeyTool {
	/**
	 * Null until setCanvas is called, so key events before then throw NullPointerException.
	 */
	private ICanvas m_Canvas;

	public DiagramKeyTool() {				}

	public void setCanvas(ICanvas c) {		m_Canvas = c; }

	public void keyPressed(KeyEvent e) {
		Diagram diagram = m_Canvas.getDiagram();
		// In a diagram that is not editable, arrow keys do nothing and give no beep.
		if (!diagram.isEditable()) return;

		SelectionManager selMgr = getSelectionManager();
		if (selMgr.getSelections().length > 0) {
			Dimension diagramSize = diagram.getDiagramSize();
			int keyCode = e.getKeyCode();
			if ((keyCode == KeyEvent.VK_LEFT) || (keyCode == KeyEvent.VK_RIGHT) || (keyCode == KeyEvent.VK_UP) || (keyCode == KeyEvent.VK_DOWN)) {
				int offx = 0, offy = 0;
				RectangleEx rc = selMgr.getSelectionRect();
				// With Alt held, each arrow moves the selection by one unit.
				if (e.isAltDown()) {
					switch (keyCode) {
					case KeyEvent.VK_LEFT:	offx = -1; break;
					case KeyEvent.VK_UP:	offy = -1; break;
					case KeyEvent.VK_RIGHT: offx =  1; break;
					case KeyEvent.VK_DOWN:	offy =  1; break;
					}
				} else {
					// Without Alt, moves snap to a 10-unit grid: with left=37 LEFT moves by -7 to
					// 30, from 30 by -10 to 20, and from 6 by -6 to 0.
					int xdiff = rc.left%10, ydiff = rc.top%10;
					switch (keyCode) {
					case KeyEvent.VK_LEFT:
						if (rc.left >= 10) {
							if (xdiff == 0)	offx = -10;
							else			offx = -xdiff;
						} else offx = -rc.left;
						break;
					case KeyEvent.VK_UP:
						if (rc.top >= 10) {
							if (ydiff == 0) offy = -10;
							else			offy = -ydiff;
						} else offy = -rc.top;
						break;
					case KeyEvent.VK_RIGHT:
						// RIGHT uses the left edge's remainder, so left=37 moves by 3 to 40; it
						// moves only if the right edge is at least 10 inside the diagram width, so
						// right=795 in an 800 width stays put. DOWN works the same way with the
						// top and bottom edges.
						if (rc.right <= (diagramSize.width-10)) offx = 10 - xdiff;
						break;
					case KeyEvent.VK_DOWN:
						if (rc.bottom <= (diagramSize.height-10)) offy = 10 - ydiff;
						break;
					}
				}
				// The repaint covers the union of the paint rects before and after the move, so
				// both the old and new places are redrawn.
				if ((offx != 0) || (offy != 0)) {
					RectangleEx rc1 = selMgr.getSelectionPaintRect();
					selMgr.moveSelections(offx, offy);
					RectangleEx rc2 = selMgr.getSelectionPaintRect();
					RectangleEx urc = rc1.union(rc2);
					m_Canvas.drawRect(urc.left, urc.top, urc.width(), urc.height());
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		Diagram diagram = m_Canvas.getDiagram();

		int keyCode = e.getKeyCode();
		// Commands fire on release; Delete needs no modifier, and the letters need Ctrl, even if
		// other modifiers are also held.
		switch (keyCode) {
		case KeyEvent.VK_DELETE:
			delete(diagram);
			break;

		case KeyEvent.VK_A:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) selectAll(diagram);
			break;
		case KeyEvent.VK_C:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) copy(diagram);
			break;
		case KeyEvent.VK_V:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) paste(diagram);
			break;
		case KeyEvent.VK_X:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) cut(diagram);
			break;
		case KeyEvent.VK_Y:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) redo(diagram);
			break;
		case KeyEvent.VK_Z:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) undo(diagram);
			break;
		}

	}

	public void keyTyped(KeyEvent e) {		}

	/**
	 * Select-all runs without checking editability; any exception just beeps.
	 */
	protected void selectAll(Diagram diagram) {
		try {
			SelectAllCmd cmd = new SelectAllCmd(diagram.getCanvas());
			diagram.doCommand(cmd);
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	/**
	 * Cut, copy and paste all need an editable diagram and do nothing otherwise.
	 */
	protected void cut(Diagram diagram) {
		if (diagram.isEditable()) {
			try {
				XmlUtil.cutToClipboard(diagram);
			} catch (Exception ex) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	protected void copy(Diagram diagram) {
		if (diagram.isEditable()) {
			try {
				XmlUtil.copyToClipboard(diagram);
			} catch (Exception ex) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	protected void paste(Diagram diagram) {
		if (diagram.isEditable()) {
			try {
				XmlUtil.pasteFromClipboard(diagram);
			} catch (Exception ex) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	protected void delete(Diagram diagram) {
		// Deleting beeps when the diagram is not editable or nothing is selected; otherwise a
		// delete command runs through the diagram.
		if (!(diagram.isEditable()) || (getSelectionManager().getSelections().length <= 0)) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			DeleteCmd cmd = new DeleteCmd(m_Canvas);
			diagram.doCommand(cmd);
		}
	}
	protected void undo(Diagram diagram) {
		if (diagram.isEditable()) {
			CommandManager cm = getCommandManager();
			// Beeps when there is nothing to undo; when the diagram is not editable it stays
			// silent.
			if (cm.canUndo()) cm.undo();
			else Toolkit.getDefaultToolkit().beep();
		}
	}
	protected void redo(Diagram diagram) {
		if (diagram.isEditable()) {
			CommandManager cm = getCommandManager();
			if (cm.canRedo()) cm.redo();
			else Toolkit.getDefaultToolkit().beep();
		}
	}

	protected SelectionManager getSelectionManager() {
		return m_Canvas.getSelectionManager();
	}
	protected CommandManager getCommandManager() {
		return m_Canvas.getDiagram().getCommandManager();
	}
}
