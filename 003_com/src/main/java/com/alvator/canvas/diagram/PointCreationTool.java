package com.alvator.canvas.diagram;

import com.alvator.canvas.I18N;
import com.alvator.canvas.commands.CreationCmd;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.ParentGO;
import com.alvator.canvas.corego.PointGO;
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

/**
 * <code>PointCreationTool</code> handles point creation
 */
public class PointCreationTool extends MouseTracker {
    private Dimension m_Grid;
    private RectangleEx m_Container;
    private ShapeChoice m_Choice;

    /**
     * <code>PointCreationTool</code> creation.
     *
     * @param choice shape type to create
     */
    public PointCreationTool(ShapeChoice choice) {
        m_Choice = choice;
    }

    /**
     * Register with the canvas and take container and grid from its diagram.
     *
     * @param c DiagramCanvas
     */
    public void register(Component c) {
        super.register(c);
        DiagramCanvas dc = (DiagramCanvas) c;
        Diagram diagram = dc.getDiagram();
        Dimension sz = diagram.getDiagramSize();
        m_Container = new RectangleEx(0, 0, sz.width, sz.height);
        m_Grid = diagram.getGridSize();
    }

    /**
     * Set container that limits rectangle creation.
     *
     * @param rc container
     */
    public void setContainer(RectangleEx rc) {
        m_Container = rc;
    }

    /**
     * Get rectangle.
     *
     * @return rectangle
     */
    public RectangleEx getRectangle() {
        // Normalize first so that left <= right before clamping. For example, down (50,40) and
        // current (10,10) give left 10, top 10, right 50, bottom 40, which is then cut to the
        // container.
        RectangleEx rc = new RectangleEx(m_DownPoint, m_CurrentPoint);
        rc.normalize();
        if (rc.left < m_Container.left) { rc.left = m_Container.left; }
        if (rc.top < m_Container.top) { rc.top = m_Container.top; }
        if (rc.right > m_Container.right) { rc.right = m_Container.right; }
        if (rc.bottom > m_Container.bottom) { rc.bottom = m_Container.bottom; }
        return rc;
    }

    /**
     * <code>MouseTracker.draw</code> override.
     * Draws the tracked rectangle.
     */
    protected void draw() {
        RectangleEx rc = getRectangle();
        Stroke oldStroke = m_Graphics.getStroke();
        m_Graphics.setStroke(THIN_STROKE);
        m_Graphics.drawRect(rc.left, rc.top, rc.width(), rc.height());
        m_Graphics.setStroke(oldStroke);
    }

    /**
     * <code>MouseTracker.mouseDragged</code> override.
     * Does nothing.
     *
     * @param e mouseDragged event
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Create the point if button 1 was pushed.
     *
     * @param e mousePressed event
     */
    public void mousePressed(MouseEvent e) {
        // Only button 1 creates a point. Other buttons do nothing here.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            ICanvas canvas = (ICanvas)e.getComponent();
            Diagram diagram = canvas.getDiagram();
            // A diagram that is not editable gets a warning and no new shape.
            if (!diagram.isEditable()) {
                getCanvasContext().displayWarning(I18N.CANVAS.getString("Warning.InvalidShape"));
                return;
            }
            Point pt = new Point(e.getX(), e.getY());
            // setDownPoint snaps pt in place. Snapping it again in setCurrentPoint leaves it
            // unchanged.
            setDownPoint(pt);
            setCurrentPoint(pt);

            PointGO go = (PointGO)m_Choice.createGO();
            Node newNode = go.getModel();
            go.setPoint(m_DownPoint);
            // With no parent under the point, the diagram itself must accept this shape class.
            // Otherwise the tool beeps and returns before any connection is made.
            ParentGO parent = diagram.getParent(m_DownPoint, go);
            if (parent == null) {
                if (!diagram.isValidParent(diagram.getClass(),go.getClass())) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            } else {
                parent.connectTo(go, RelType.Contains);
            }
            // The diagram always owns the new shape. Containment is added only when a parent was
            // found.
            diagram.connectTo(go, RelType.Owns);
            CreationCmd cmd = new CreationCmd(canvas, newNode, go);
            diagram.doCommand(cmd);
            // Holding Alt keeps this tool active so more points can be placed. Otherwise the
            // toolbox returns to its default choice.
            if (!e.isAltDown()) {
                m_Toolbox.setDefaultSelection();
            }
        }
    }

    /**
     * Does nothing.
     *
     * @param e mouseReleased event
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Snap the point to the grid and set it as down point.
     *
     * @param pt point
     */
    protected void setDownPoint(Point pt) {
        // Rounds toward zero onto the grid: x 37 with grid width 10 gives 30, and -7 gives 0.
        // m_Grid is set only in register, and a zero grid size throws ArithmeticException.
        pt.x -= (pt.x % m_Grid.width);
        pt.y -= (pt.y % m_Grid.height);
        super.setDownPoint(pt);
    }

    /**
     * Snap the point to the grid and set it as current point.
     *
     * @param pt point
     */
    protected void setCurrentPoint(Point pt) {
        pt.x -= (pt.x % m_Grid.width);
        pt.y -= (pt.y % m_Grid.height);
        super.setCurrentPoint(pt);
    }

    /**
     * Assumes the registered component is an ICanvas.
     */
    protected ICanvasContext getCanvasContext() {
        return ((ICanvas)m_Component).getCanvasContext();
    }
}
