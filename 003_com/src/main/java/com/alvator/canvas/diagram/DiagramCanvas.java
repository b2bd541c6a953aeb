/*
 * A Swing component that shows one Diagram and sends mouse and keyboard input to the current
 * tools. Painting is scaled by the diagram's zoom percent. The preferred size is set to the zoomed
 * diagram size so an enclosing JViewport can scroll it, and repaint regions given in diagram units
 * are turned into zoomed pixels. Switching diagrams detaches the old one, attaches the new one,
 * clears selections, sets the scroll position and tells the canvas context the diagram was opened.
 * The refresh methods pass the zoom to the mouse manager and report changes to the context as a
 * bit mask.
 */
package com.alvator.canvas.diagram;

import com.alvator.awt.KeyTool;
import com.alvator.awt.KeyboardInterface;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JViewport;

import org.apache.log4j.Logger;

public class DiagramCanvas extends JComponent implements ICanvas {
	protected Diagram m_Diagram;
	protected KeyboardInterface m_KeyboardInterface;
	protected DiagramKeyTool m_KeyTool;
	/**
	 * Mouse manager tied to this canvas; setTool gives it the current tool and the refresh methods
	 * give it the zoom.
	 */
	protected MouseManager m_MML = new MouseManager(this);
	protected ICanvasContext m_CanvasContext;

	public DiagramCanvas() {
		m_KeyTool = new DiagramKeyTool();
		// The key tool needs this canvas before any key event, because it reaches the diagram
		// through it.
		m_KeyTool.setCanvas(this);
		m_KeyboardInterface = new KeyboardInterface(this);
	}

	public DiagramCanvas(DiagramKeyTool keyTool) {
		m_KeyTool = keyTool;
		m_KeyTool.setCanvas(this);
		m_KeyboardInterface = new KeyboardInterface(this);
	}

	public DiagramCanvas(Diagram d) {
		this();
		setDiagram(d);
	}

	public DiagramCanvas(DiagramKeyTool keyTool, Diagram d) {
		this(keyTool);
		setDiagram(d);
	}

	public void setKeyTool(DiagramKeyTool tool) {
		m_KeyTool = tool;
		m_KeyTool.setCanvas(this);
	}

	public KeyboardInterface getKeyboardInterface() {
		return m_KeyboardInterface;
	}

	public void setCanvasContext(ICanvasContext cxt) {
		m_CanvasContext = cxt;

		// The context is told about an opened diagram only when both are present, so it hears
		// diagramOpened whether it or the diagram is set last.
		if (m_CanvasContext != null) {
			if (m_Diagram != null) {
				m_CanvasContext.diagramOpened();
			}
		}
	}

	public ICanvasContext getCanvasContext() {
		return m_CanvasContext;
	}

	public JComponent getComponent() {
		return this;
	}

	public void refresh() {
		Dimension sz = m_Diagram.getDiagramSize();
		int zoomPercent = m_Diagram.getZoomPercent();
		m_MML.setZoomPercent(zoomPercent);
		// The compound assignment truncates back to int: 333 at 150% gives 499.5, stored as 499.
		sz.width  *= (zoomPercent / 100.0);
		sz.height *= (zoomPercent / 100.0);
		setPreferredSize(sz);
		revalidate();
		repaint();
		if (m_CanvasContext != null) {
			// Passes 7, which includes the bit 2 that refresh(int) tests before it resizes.
			m_CanvasContext.diagramChanged(7);
		}
	}

	public void refresh(int state) {
		// Only bit 2 causes a resize and repaint; every state, including 0, is still passed to the
		// context.
		if ((state & 2) != 0) {
			Dimension sz = m_Diagram.getDiagramSize();
			int zoomPercent = m_Diagram.getZoomPercent();
			m_MML.setZoomPercent(zoomPercent);
			sz.width *= (zoomPercent / 100.0);
			sz.height *= (zoomPercent / 100.0);
			setPreferredSize(sz);
			revalidate();
			repaint();
		}
		if (m_CanvasContext != null) {
			m_CanvasContext.diagramChanged(state);
		}
	}

	public SelectionManager getSelectionManager() {
		// Null when no diagram is set.
		if (m_Diagram != null) {
			return m_Diagram.getSelectionManager();
		}
		return null;
	}

	public final void setDiagram(Diagram d) {
		// Setting the same diagram again does nothing, and d must not be null because setCanvas is
		// called on it.
		if (m_Diagram != d) {
			if (m_Diagram != null) {
				// The old diagram is detached from this canvas before the new one is attached.
				m_Diagram.setCanvas(null);
			}
			m_Diagram = d;
			m_Diagram.setCanvas(this);
			getSelectionManager().removeAllSelections();
			setScrollPosition(new Point(0, 0));
			Dimension sz = m_Diagram.getDiagramSize();
			sz.width  *= (m_Diagram.getZoomPercent() / 100.0);
			sz.height *= (m_Diagram.getZoomPercent() / 100.0);
			setPreferredSize(sz);
			repaint();
			if (m_CanvasContext != null) {
				m_CanvasContext.diagramOpened();
			}
		}
	}

	public void setDiagram(Diagram d, Point pt) {
		// For the same diagram only the scroll position changes; there is no reset, resize or
		// notice to the context.
		if (m_Diagram == d) {
			setScrollPosition(pt);
		} else {
			if (m_Diagram != null) {
				m_Diagram.setCanvas(null);
			}
			m_Diagram = d;
			m_Diagram.setCanvas(this);
			getSelectionManager().removeAllSelections();
			Dimension sz = m_Diagram.getDiagramSize();
			sz.width  *= (m_Diagram.getZoomPercent() / 100.0);
			sz.height *= (m_Diagram.getZoomPercent() / 100.0);
			setPreferredSize(sz);
			setScrollPosition(pt);
			repaint();
			if (m_CanvasContext != null) {
				m_CanvasContext.diagramOpened();
			}
		}
	}

	/**
	 * Takes a point in diagram units, zooms it and pulls it back so the view does not pass the
	 * right or bottom edge: a 400-wide viewport on a 1000-wide canvas turns x=800 into 600. It
	 * does nothing when there is no parent, and a parent that is not a JViewport throws
	 * ClassCastException.
	 */
	public final void setScrollPosition(Point pt) {
		JViewport vp = (JViewport)getParent();
		if (vp != null) {
			// The Point copy keeps the caller's point out of zoomPoint.
			pt = m_Diagram.zoomPoint(new Point(pt));
			Dimension dim = vp.getSize();
			Dimension diag = getSize();
			if ((pt.x + dim.width) > (diag.width)) {
				pt.x = diag.width - dim.width;
			}
			if ((pt.y + dim.height) > (diag.height)) {
				pt.y = diag.height - dim.height;
			}
			scrollRectToVisible(new Rectangle(pt.x, pt.y, dim.width, dim.height));
		}
	}

	public Point getScrollPosition() {
		// The inverse of the zoom, with integer division: a view x of 301 at 150% gives 200.
		Point pt = ((JViewport)getParent()).getViewPosition();
		int zoomPercent = m_Diagram.getZoomPercent();
		return new Point((pt.x*100)/zoomPercent, (pt.y*100)/zoomPercent);
	}

	public void setTool(MouseTool tool) {
		// A null tool is ignored and the current tool stays.
		if (tool != null) {
			m_MML.setCurrentTool(tool);
		}
	}

	public Diagram getDiagram() {
		return m_Diagram;
	}

	public KeyTool getKeyTool() {
		return m_KeyTool;
	}

	public void paintComponent(Graphics g) {
		try {
			if (m_Diagram != null) {
				double zoom = m_Diagram.getZoomPercent()/100.0;
				((Graphics2D)g).scale(zoom, zoom);
				m_Diagram.draw(g);
			}
		} catch (Throwable t) {
			// Any Throwable from drawing is logged rather than passed on into Swing's paint code.
			Logger.getLogger(DiagramCanvas.class).error("Paint error " + t, t);
		}
	}

	public Graphics getGraphics() {
		Graphics g = super.getGraphics();
		// Callers get graphics already scaled to the zoom; this needs a diagram to be set.
		double zoom = m_Diagram.getZoomPercent()/100.0;
		((Graphics2D)g).scale(zoom, zoom);
		return g;
	}

	public void drawShape(GO go) {
		RectangleEx rc = go.getPaintRect();
		drawRect(rc.left, rc.top, rc.width(), rc.height());
	}

	public void drawShapes() {
		// The canvas bounds are passed on to drawRect, which scales them by the zoom as well.
		Rectangle rc = getBounds();
		drawRect(rc.x, rc.y, rc.width, rc.height);
	}

	public void drawRect(int left, int top, int width, int height) {
		// Converts to zoomed pixels and widens by one pixel on each side: at 200%, (10,20,30,40)
		// repaints x 19, y 39, width 62, height 82, with no delay.
		double zoom = m_Diagram.getZoomPercent()/100.0;
		int lz = (int)(left*zoom);
		int tz = (int)(top*zoom);
		int wz = (int)(width*zoom);
		int hz = (int)(height*zoom);
		repaint(0, lz - 1, tz - 1, wz + 2, hz + 2);
	}
}
