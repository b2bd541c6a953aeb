/*
 * A mouse tool that creates one new shape from a toolbox choice, either by dragging out a
 * rectangle or by clicking. The press point and the drag point are both snapped down to the
 * diagram grid, and the drag rectangle is clipped to a container that defaults to the whole
 * diagram. On left-button release it builds the shape, sizes it from the rectangle or places it at
 * the press point, and attaches it to the shape under the press point, or to the diagram if the
 * diagram accepts it. It then runs a creation command.
 */
package com.alvator.canvas.diagram;

import com.alvator.canvas.I18N;
import com.alvator.canvas.commands.CreationCmd;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.ParentGO;
import com.alvator.canvas.corego.RectGO;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.toolbox.ShapeChoice;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class CreationTool extends MouseTracker {
	private ICanvas m_Canvas;
	/**
	 * Grid size read in register; the two point setters divide by it, so register must run before
	 * any point is set, and a zero grid width or height would throw ArithmeticException.
	 */
	private Dimension m_Grid;
	private RectangleEx m_Container;
	private ShapeChoice m_Choice;

	public CreationTool(ShapeChoice c) {
		m_Choice = c;
	}

	public void register(Component c) {
		super.register(c);

		m_Canvas = (ICanvas)c;
		Diagram diagram = m_Canvas.getDiagram();
		Dimension sz = diagram.getDiagramSize();
		m_Container  = new RectangleEx(0, 0, sz.width, sz.height);
		m_Grid = diagram.getGridSize();
	}

	public void setContainer(RectangleEx rc) {
		m_Container = rc;
	}

	public RectangleEx getRectangle() {
		RectangleEx rc = new RectangleEx(m_DownPoint, m_CurrentPoint);
		rc.normalize();
		if (rc.left < m_Container.left)		 rc.left = m_Container.left;
		if (rc.top < m_Container.top)		 rc.top = m_Container.top;
		if (rc.right > m_Container.right)	 rc.right = m_Container.right;
		if (rc.bottom > m_Container.bottom) rc.bottom = m_Container.bottom;

		return rc;
	}

	public void draw() {
		// The outline uses the thin stroke, and the previous stroke is restored so later drawing
		// with the shared graphics keeps its own stroke.
		RectangleEx rc = getRectangle();
		Stroke oldStroke = m_Graphics.getStroke();
		m_Graphics.setStroke(THIN_STROKE);
		m_Graphics.drawRect(rc.left, rc.top, rc.width(), rc.height());
		m_Graphics.setStroke(oldStroke);
	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;

		Diagram diagram = m_Canvas.getDiagram();
		if (!diagram.isEditable()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		RectangleEx rc = getRectangle();
		// Every accepted release builds a fresh shape from the choice, and it must be a RectGO.
		RectGO go = (RectGO)m_Choice.createGO();
		Node newNode = go.getModel();
		// A drag larger than 5 in either direction sets the bounds; a 4 by 20 drag sets them
		// because 20 > 5, while a 3 by 3 drag only places the shape at the press point.
		if ((rc.width() > 5) || (rc.height() > 5))	go.setRect(rc);
		else										go.setPoint(m_DownPoint);

		// If there is no parent shape, the diagram itself must be
		// a valid parent for the new shape, otherwise warn
		ParentGO parent = diagram.getParent(m_DownPoint, go);
		if (parent == null) {
			if (!diagram.isValidParent(diagram.getClass(), go.getClass())) {
				getCanvasContext().displayWarning(I18N.CANVAS.getString("Warning.InvalidShape"));
				// Returning here drops the new shape without running any command.
				return;
			}
		} else parent.connectTo(go, RelType.Contains);
		diagram.connectTo(go, RelType.Owns);

		CreationCmd cmd = new CreationCmd(m_Canvas, newNode, go);
		diagram.doCommand(cmd);

		diagram.drawShapes();

		// Checks that running the command kept the same model object; this only runs with
		// assertions enabled.
		assert go.getModel() == newNode;

		if (!e.isAltDown()) m_Toolbox.setDefaultSelection();
	}

	protected void setDownPoint(Point pt) {
		// Snaps down to the grid in place on the caller's point: x=37 with grid width 10 becomes
		// 30, and because Java's remainder keeps the sign, -7 becomes 0.
		pt.x -= pt.x%m_Grid.width;
		pt.y -= pt.y%m_Grid.height;
		super.setDownPoint(pt);
	}
	protected void setCurrentPoint(Point pt) {
		pt.x -= pt.x%m_Grid.width;
		pt.y -= pt.y%m_Grid.height;
		super.setCurrentPoint(pt);
	}

	protected ICanvasContext getCanvasContext() {
		return ((ICanvas)m_Component).getCanvasContext();
	}
}
