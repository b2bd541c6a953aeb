/*
 * A mouse tool that lets the user drag from one shape to another and, when the left button is
 * released, joins the two shapes with a new connector. While dragging, it draws a straight line
 * from the press point to the current point. On release it rejects drags shorter than 4 pixels,
 * diagrams that are not editable, and drags that do not start or end on a shape. It then asks the
 * policy for connector prototypes for the two shape classes, retrying with the shapes swapped if
 * none are found. A single prototype is cloned and connected at once; several are offered in a
 * popup menu whose items do the same when picked.
 */
package com.alvator.canvas.diagram;

import com.alvator.canvas.I18N;
import com.alvator.canvas.commands.CreationCmd;
import com.alvator.canvas.corego.ConnectorGO;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class ConnectorTool extends MouseTracker {
	/**
	 * Bounds that getRectangle clips to; register sets them to the whole diagram, and setContainer
	 * can replace them.
	 */
	protected RectangleEx m_Container;
	/**
	 * Popup from the last release that offered several choices; it is kept so it can be detached
	 * before a new one is built.
	 */
	protected PopupMenu m_Popup;
	protected IPolicy m_Policy;

	public ConnectorTool(IPolicy policy) {
		m_Policy = policy;
	}

	public void register(Component c) {
		super.register(c);

		// The registered component must be a DiagramCanvas, or this cast throws
		// ClassCastException.
		DiagramCanvas dc = (DiagramCanvas)c;
		Dimension sz = dc.getDiagram().getDiagramSize();
		m_Container = new RectangleEx(0, 0, sz.width, sz.height);
	}

	public void setContainer(RectangleEx rc) {
		m_Container = rc;
	}

	public RectangleEx getRectangle() {
		// Builds the drag rectangle from the two points and clips each side to the container; with
		// container (0,0,800,600) and a drag from (10,50) to (100,700), the result is left 10, top
		// 50, right 100, bottom 600.
		RectangleEx rc = new RectangleEx(m_DownPoint, m_CurrentPoint);
		rc.normalize();
		if (rc.left < m_Container.left)		 rc.left = m_Container.left;
		if (rc.top < m_Container.top)		 rc.top = m_Container.top;
		if (rc.right > m_Container.right)	 rc.right = m_Container.right;
		if (rc.bottom > m_Container.bottom) rc.bottom = m_Container.bottom;

		return rc;
	}

	public void draw() {
		// Only a line is drawn, so the clipped rectangle from getRectangle plays no part in the
		// feedback.
		m_Graphics.drawLine(m_DownPoint.x, m_DownPoint.y, m_CurrentPoint.x, m_CurrentPoint.y);
	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		// Releases of other buttons get only the base handling and create nothing.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;

		int dx = m_DownPoint.x - m_CurrentPoint.x;
		int dy = m_DownPoint.y - m_CurrentPoint.y;

		ICanvas canvas = (ICanvas)e.getComponent();
		Diagram diagram = canvas.getDiagram();
		// Drags this short count as clicks: dx=3, dy=2 gives sqrt(13), about 3.6, so the tool
		// beeps and stops.
		if (Math.sqrt(dx*dx + dy*dy) < 4) {
			Toolkit.getDefaultToolkit().beep();
			diagram.drawShapes();
			return;
		}
		if (!diagram.isEditable()) {
			Toolkit.getDefaultToolkit().beep();
			diagram.drawShapes();
			return;
		}
		GO go1 = diagram.shapeAtPoint(m_DownPoint);
		// With no shape under the press point, warn; unless Alt is held, the toolbox goes back to
		// its default selection, as it does on success.
		if (go1 == null) {
			getCanvasContext().displayWarning(I18N.CANVAS.getString("Warning.NoStartShape"));
			if (!e.isAltDown()) m_Toolbox.setDefaultSelection();
			diagram.drawShapes();
			return;
		}
		GO go2 = diagram.shapeAtPoint(m_CurrentPoint);
		if (go2 == null) {
			getCanvasContext().displayWarning(I18N.CANVAS.getString("Warning.NoStopShape"));
			if (!e.isAltDown()) m_Toolbox.setDefaultSelection();
			diagram.drawShapes();
			return;
		}
		// Prototypes are looked up by the two shape classes in drag order; if none exist, the
		// shapes are swapped so a connector defined only in the other direction can still be made.
		GO[] choices = m_Policy.getConnectors(go1.getClass(), go2.getClass());
		if (choices.length == 0) {
			GO tmp = go1;
			go1 = go2; go2 = tmp;
			choices = m_Policy.getConnectors(go1.getClass(), go2.getClass());
		}

		ConnectorGO go = null;
		if (choices.length == 0)	   getCanvasContext().displayWarning(I18N.CANVAS.getString("Warning.NoConnection"));
		else if (choices.length == 1) {
			// There is just one choice for a connection
			try {
				// A prototype that is not a ConnectorGO throws here and is reported by the catch
				// below, along with any failure from clone or connect.
				go = (ConnectorGO)choices[0];
				// The clone is what gets connected, so the policy's prototype is never added to
				// the diagram.
				ConnectorGO newGO = (ConnectorGO)go.clone();
				connect(diagram, newGO, go1, go2);
			} catch (Exception ex) {
				getCanvasContext().displayWarning(I18N.CANVAS.getString("Warning.ConnectionFailed") + " " + ex.getMessage());
			}
		} else if (choices.length > 1) {
			// There are a multiple number of choices; ask the user which one they prefer
			if (m_Popup != null && m_Popup.getParent() instanceof Component)
				((Component)m_Popup.getParent()).remove(m_Popup);
			// A new popup is built on each such release after the previous one is removed from its
			// component, so old popups do not pile up on the canvas.
			m_Popup = new PopupMenu();
			for (int i = 0; i < choices.length; i ++) {
				ConnectorGO cgo = (ConnectorGO)choices[i];
				MenuItem mi = new MenuItem(cgo.getTypeName());
				// Each item gets a listener holding its own prototype and the two shapes; the
				// connection is made only when the item is picked, after this method has returned.
				mi.addActionListener(new PopupListener(cgo, diagram, go1, go2));
				m_Popup.add(mi);
			}
			e.getComponent().add(m_Popup);

			// The popup position is the mouse position scaled by the zoom factor.
			double zoom = diagram.getZoomPercent()/100.0;
			// With zoom at 150% and the mouse at (100,40), the menu appears at (150,60).
			m_Popup.show(e.getComponent(), (int)(e.getX()*zoom), (int)(e.getY()*zoom));
		}
		diagram.drawShapes();

		// Holding Alt keeps this tool active for another connection.
		if (!e.isAltDown()) m_Toolbox.setDefaultSelection();
	}

	/**
	 * Menu listener that clones its prototype and passes it to the enclosing tool's connect;
	 * connect then reads the tool's press and current points at the time the item is picked.
	 */
	class PopupListener implements ActionListener {
		private ConnectorGO m_GO;
		private Diagram m_Diagram;
		private GO m_Src, m_Dst;

		public PopupListener(ConnectorGO go, Diagram d, GO src, GO dst) {
			m_GO = go;
			m_Diagram = d;
			m_Src = src; m_Dst = dst;
		}
		public void actionPerformed(ActionEvent e) {
			ConnectorGO newGO = (ConnectorGO)m_GO.clone();
			connect(m_Diagram, newGO, m_Src, m_Dst);
		}
	}

	void connect(Diagram diagram, ConnectorGO go, GO go1, GO go2) {
		// The relationship is built from the two shapes' models before anything is attached, so a
		// failure here leaves the diagram untouched.
		Relationship newRel = go.createModel(go1.getModel(), go2.getModel());
		try {
			// Once the connector is attached, any RuntimeException in the later steps detaches it
			// before being rethrown.
			diagram.connectTo(go, RelType.Owns);
			// The press and current points are moved onto the edges of their shapes to give the
			// connector's end points.
			Point start = go1.snapToEdge(m_DownPoint);
			Point stop = go2.snapToEdge(m_CurrentPoint);
			go.setStart(go1, start);
			go.setStop(go2, stop);

			// The new relationship and connector go into a creation command run by the diagram.
			CreationCmd cmd = new CreationCmd(diagram.getCanvas(), newRel, go);
			diagram.doCommand(cmd);
		} catch (RuntimeException ex) {
			go.disconnect();
			throw ex;
		}
	}
	protected ICanvasContext getCanvasContext() {
		// The registered component must be an ICanvas for this cast to succeed.
		return ((ICanvas)m_Component).getCanvasContext();
	}
}
