/*
 * Acts as the root container of owned GOs and passes structural rules to a pluggable IPolicy:
 * valid parents, available connectors, sheet size, grid, background and toolbox. The policy's
 * class name is persisted and recreated by reflection. Painting draws the tiled background sheet,
 * then the children that meet the clip, then the selection handles. Repaint requests go to the
 * attached ICanvas. Children are addressed by dotted ids of Owns-relationship indices that descend
 * into nested diagrams. A clone shares the policy but gets its own selection and command managers.
 */
package com.alvator.canvas.corego;

import com.alvator.awt.PropertyDialog;
import com.alvator.awt.PropertyPanel;
import com.alvator.canvas.diagram.DiagramSelectionManager;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.IPolicy;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.ContainerNode;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.toolbox.IChoice;
import com.alvator.command.Command;
import com.alvator.command.CommandManager;
import com.alvator.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public class Diagram extends ContainerNode implements IPolicy, IParentGO
{
    public Diagram()
    {
    }

    public Diagram(String name)
    {
        setName(name);
    }

    public Diagram(String name, IPolicy p)
    {
        setName(name);
        setPolicy(p);
    }

    public void doCommand(Command cmd)
    {
        m_CommandManager.doCommand(cmd);
    }

    public CommandManager getCommandManager()
    {
        return m_CommandManager;
    }

    /**
     * Records the class name so getProperties can persist it; a null policy leaves the previous
     * name in place.
     */
    public final void setPolicy(IPolicy p)
    {
        m_Policy = p;
        if (m_Policy != null)
        {
            m_PolicyName = m_Policy.getClass().getName();
        }
    }

    /**
     * The child area is the policy's diagram size anchored at the origin.
     */
    public RectangleEx getChildRect()
    {
        Dimension sz = getDiagramSize(this);
        return new RectangleEx(0, 0, sz.width, sz.height);
    }

    /**
     * The diagram never grows to fit a child; null tells getParent that there is no expanded area
     * to highlight.
     */
    public RectangleEx expandToContain(RectangleEx rc)
    {
        return null;
    }

    public RectangleEx getUsedChildRect()
    {
        return getChildRect();
    }

    public List<GO> getChildGOs()
    {
        // Every child node is cast to GO, so any other kind of child throws ClassCastException.
        Node[] nodes = getChildArray();
        List<GO> gos = new ArrayList<GO>();
        for (int i = 0; i < nodes.length; i++)
        {
            gos.add((GO) nodes[i]);
        }

        return gos;
    }

    public void constrainChild(GO go)
    {
        // Clamps the child's rectangle to the sheet and writes it back to the child.
        RectangleEx prc = getChildRect();
        RectangleEx crc = go.getRect();
        crc.constrainTo(prc);
        go.setRect(crc);
    }

    public boolean isValidParent(Class<? extends Node> parent,
                                 Class<? extends GO> child)
    {
        // The policy delegates need a policy set through a constructor, setPolicy or the "policy"
        // property.
        return m_Policy.isValidParent(parent, child);
    }

    public GO[] getConnectors(Class<? extends GO> source, Class<? extends GO> destination)
    {
        return m_Policy.getConnectors(source, destination);
    }

    public Icon getBackgroundIcon(Diagram d)
    {
        return m_Policy.getBackgroundIcon(d);
    }

    public Dimension getDiagramSize(Diagram d)
    {
        return m_Policy.getDiagramSize(d);
    }

    public Dimension getGridSize(Diagram d)
    {
        return m_Policy.getGridSize(d);
    }

    public IChoice[] getToolboxChoices()
    {
        return m_Policy.getToolboxChoices();
    }

    public Dimension getDiagramSize()
    {
        return m_Policy.getDiagramSize(this);
    }

    public Dimension getGridSize()
    {
        return m_Policy.getGridSize(this);
    }

    public Icon getBackgroundIcon()
    {
        return m_Policy.getBackgroundIcon(this);
    }

    public ICanvas getCanvas()
    {
        return m_Canvas;
    }

    public void setCanvas(ICanvas c)
    {
        m_Canvas = c;
    }

    public SelectionManager getSelectionManager()
    {
        return m_SelectionManager;
    }

    public void setEditable(boolean b)
    {
        m_IsEditable = b;
    }

    public boolean isEditable()
    {
        return m_IsEditable;
    }

    public Object clone()
    {
        // Sharing selection or command managers would tie the copy's selection and undo history to
        // this diagram, so fresh ones bound to the copy are created.
        Diagram d = (Diagram) super.clone();
        d.m_Policy = m_Policy;
        d.m_PolicyName = m_PolicyName;
        d.m_SelectionManager = new DiagramSelectionManager(d);
        d.m_CommandManager = new CommandManager();
        return d;
    }

    public Icon getIcon(boolean expanded)
    {
        return null;
    }

    public String getName()
    {
        return m_Name;
    }

    public final void setName(String n)
    {
        m_Name = n;
        if (m_Canvas != null)
        {
            m_Canvas.refresh(1);
        }
    }

    public int getZoomPercent()
    {
        return m_ZoomPercent;
    }

    /**
     * The zoom percent is also read by zoomPoint and zoomRect.
     */
    public void setZoomPercent(int z)
    {
        m_ZoomPercent = z;
        if (m_Canvas != null)
        {
            m_Canvas.refresh();
        }
    }

    public JPopupMenu getPopupMenu(Point pt)
    {
        List<PropertyPanel> v = new ArrayList<PropertyPanel>();
        buildPropertyPages(v);
        // A menu is offered only when at least one property page exists, and its item opens the
        // same dialog as a double-click; otherwise the result is null.
        if (v.size() > 0)
        {
            JPopupMenu pm = new JPopupMenu();
            JMenuItem mi = new JMenuItem("Properties");
            mi.addActionListener(new DiagramShowPropertiesListener());
            pm.add(mi);
            return pm;
        }

        return null;
    }

    public void doDoubleClick(Point pt)
    {
        List<PropertyPanel> v = new ArrayList<PropertyPanel>();
        buildPropertyPages(v);
        int sz = v.size();
        if (sz > 0)
        {
            // The dialog is editable only when the diagram is.
            PropertyDialog pd = new PropertyDialog(isEditable());
            for (PropertyPanel p : v)
            {
                pd.add(p);
            }

            pd.showDialog();
        }
    }

    public GO shapeAtPoint(Point pt)
    {
        Node[] shapes = getChildArray();
        // Searches from the last child to the first; drawShapes paints in child order, so the
        // topmost shape wins.
        for (int i = shapes.length - 1; i >= 0; i--)
        {
            GO go = (GO) shapes[i];
            if (go.contains(pt))
            {
                return go;
            }
        }

        return null;
    }

    public List<Node> shapes()
    {
        return Arrays.asList(getChildArray());
    }

    public List<Node> shapesInRect(RectangleEx rc)
    {
        List<Node> ret = new ArrayList<Node>();
        // A selection under 5 pixels in both directions counts as a click and picks only the shape
        // under its top-left corner. Larger selections pick only shapes whose paint rectangle lies
        // fully inside.
        if (rc.width() < 5 && rc.height() < 5)
        {
            GO go = shapeAtPoint(rc.leftTop());
            if (go != null)
            {
                ret.add(go);
            }

            return ret;
        }

        Node[] shapes = getChildArray();
        for (int i = 0; i < shapes.length; i++)
        {
            GO go = (GO) shapes[i];
            RectangleEx rc2 = go.getPaintRect();
            if (rc.contains(rc2))
            {
                ret.add(go);
            }
        }

        return ret;
    }

    public List<Node> shapesIntersectRect(RectangleEx rc)
    {
        List<Node> ret = new ArrayList<Node>();
        Node[] shapes = getChildArray();
        for (int i = 0; i < shapes.length; i++)
        {
            GO go = (GO) shapes[i];
            RectangleEx rc2 = go.getPaintRect();
            // Unlike shapesInRect, a partial overlap is enough here.
            if (rc.intersects(rc2))
            {
                ret.add(go);
            }
        }

        return ret;
    }

    /**
     * Finds the topmost ParentGO other than newGO that contains pt and that the policy allows as a
     * parent. If that parent reports an expanded area for newGO's paint rectangle, the area is
     * highlighted on the canvas.
     */
    public ParentGO getParent(Point pt, GO newGO)
    {
        RectangleEx rc = newGO.getPaintRect();
        Node[] shapes = getChildArray();
        for (int i = shapes.length - 1; i >= 0; i--)
        {
            GO go = (GO) shapes[i];
            if (go != newGO && go instanceof ParentGO &&
                    isValidParent(go.getClass(), newGO.getClass()))
            {
                ParentGO parent = (ParentGO) go;
                if (parent.contains(pt))
                {
                    RectangleEx paintRc = parent.expandToContain(rc);
                    if (paintRc != null)
                    {
                        drawRect(paintRc.left, paintRc.top, paintRc.width(), paintRc.height());
                    }

                    return parent;
                }
            }
        }

        return null;
    }

    public Map<String, String> getProperties()
    {
        Map<String, String> ret = super.getProperties();
        ret.put(NAME, m_Name);
        ret.put(POLICY, m_PolicyName);
        return ret;
    }

    public void setProperty(String name, String value)
    {
        if (name.equals(NAME))
        {
            m_Name = value;
        }
        else if (name.equals(POLICY))
        {
            // The name is kept even if loading fails, and an empty name leaves the current policy
            // alone. The class needs an accessible no-argument constructor. On any failure the
            // policy becomes null and the error is logged.
            m_PolicyName = value;
            if (StringUtil.notEmpty(m_PolicyName))
            {
                try
                {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    Class<?> cls = Class.forName(m_PolicyName, true, cl);
                    m_Policy = (IPolicy) cls.newInstance();
                }
                catch (Throwable t)
                {
                    m_Policy = null;
                    m_Log.error("Can't instantiate policy: " + m_PolicyName + ": " + t.getMessage());
                }
            }
        }
        else
        {
            super.setProperty(name, value);
        }
    }

    /**
     * Scales the given object in place and returns it, with integer division truncating. Example:
     * at 150%, (10,20) becomes (15,30); at 50%, 3 becomes 1.
     */
    public Point zoomPoint(Point pt)
    {
        if (m_ZoomPercent == 100)
        {
            return pt;
        }

        pt.x = pt.x*m_ZoomPercent/100;
        pt.y = pt.y*m_ZoomPercent/100;
        return pt;
    }

    public RectangleEx zoomRect(RectangleEx rc)
    {
        if (m_ZoomPercent == 100)
        {
            return rc;
        }

        rc.left = rc.left*m_ZoomPercent/100;
        rc.top = rc.top*m_ZoomPercent/100;
        rc.bottom = rc.bottom*m_ZoomPercent/100;
        rc.right = rc.right*m_ZoomPercent/100;
        return rc;
    }

    public void draw(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        // Paints the sheet, then the shapes, then the handles, so the handles stay on top.
        drawSheet(g2);
        drawShapes(g2);
        m_SelectionManager.drawHandles(g2);
    }

    public void drawSheet(Graphics2D g)
    {
        Icon icon = getBackgroundIcon();
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();

        // clear the clip area, then restrict painting to the diagram sheet
        Rectangle clip = g.getClipBounds();
        Dimension sz = getDiagramSize();
        RectangleEx rc = new RectangleEx(clip.x, clip.y,
                clip.x + clip.width, clip.y + clip.height);
        g.setColor(Color.lightGray);
        g.fillRect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);
        // Shrinks the clip to the part of the sheet within the diagram size, so tiles never paint
        // past the sheet.
        rc.right = Math.min(sz.width, clip.x + clip.width);
        rc.bottom = Math.min(sz.height, clip.y + clip.height);
        g.setClip(rc.left, rc.top, rc.right - rc.left, rc.bottom - rc.top);

        // draw the intersecting background
        rc.left -= rc.left%w;
        // Moves the start back to a multiple of the icon size so tiles line up across repaints.
        // Example: left 130 with a 50-wide icon starts at 100.
        rc.top -= rc.top%h;
        for (int gx = rc.left; gx <= rc.right; gx += w)
        {
            for (int gy = rc.top; gy <= rc.bottom; gy += h)
            {
                icon.paintIcon(m_Canvas.getComponent(), g, gx, gy);
            }
        }

        // Restores the caller's clip, then draws a border one pixel outside the sheet.
        g.setClip(clip.x, clip.y, clip.width, clip.height);
        g.setColor(Color.black);
        g.drawRect(-1, -1, sz.width + 2, sz.height + 2);
    }

    public void drawShapes(Graphics2D g)
    {
        Rectangle clip = g.getClipBounds();
        RectangleEx rc = new RectangleEx(clip.x, clip.y,
                clip.x + clip.width, clip.y + clip.height);

        // Draws only the children whose paint rectangle meets the clip, in child order.
        Node[] children = getChildArray();
        for (int i = 0; i < children.length; i++)
        {
            GO go = (GO) children[i];
            RectangleEx rc2 = go.getPaintRect();
            if (rc.intersects(rc2))
            {
                go.draw(g);
            }
        }
    }

    public String getNodeId(Node n)
    {
        // The id is the index of n among this diagram's Owns relationships, and all direct
        // children are checked before any nested diagram.
        RelCol rc = getOutRelCol(RelType.Owns);
        int sz = rc.getCount();
        for (int i = 0; i < sz; i++)
        {
            if (rc.getItem(i).getDestination() == n)
            {
                return String.valueOf(i);
            }
        }

        // Searches nested diagrams next and prefixes the holder's index. Example: "2.0" is the
        // first child of the nested diagram held by the third child. If n is not found, the result
        // is null.
        List<Node> children = rc.getTargetElements();
        sz = children.size();
        for (int i = 0; i < sz; i++)
        {
            Node child = children.get(i);
            if (child instanceof INestedDiagramHolder)
            {
                Diagram inner = ((INestedDiagramHolder) child).getNestedDiagram();
                String id = inner.getNodeId(n);
                if (id != null)
                {
                    return String.valueOf(i) + "." + id;
                }
            }
        }

        return null;
    }

    public Node getNode(String id)
    {
        return getNode(id.split("\\."), 0);
    }

    final protected Node getNode(String[] id, int pos)
    {
        // Walks the dotted path, so every part except the last must name an INestedDiagramHolder.
        // Non-numeric parts make parseInt throw.
        int idx = Integer.parseInt(id[pos]);
        RelCol rc = getOutRelCol(RelType.Owns);
        Node n = rc.getItem(idx).getDestination();
        int nextPos = pos + 1;
        if (nextPos < id.length)
        {
            Diagram d = ((INestedDiagramHolder) n).getNestedDiagram();
            return d.getNode(id, nextPos);
        }
        else
        {
            return n;
        }
    }

    public void drawShape(GO go)
    {
        // The canvas forwarders need setCanvas to have been called.
        m_Canvas.drawShape(go);
    }

    public void drawShapes()
    {
        m_Canvas.drawShapes();
    }

    public void drawRect(int l, int t, int w, int h)
    {
        m_Canvas.drawRect(l, t, w, h);
    }

    public void orderGOs(int[] newOrder)
    {
        RelCol rc = getOutRelCol(RelType.Owns);
        // newOrder needs one entry per owned child. Reordering the Owns relationships changes the
        // drawing order and hit-test priority, so the shapes are redrawn.
        assert(newOrder.length == rc.getCount());
        rc.orderRels(newOrder);
        m_Canvas.drawShapes();
    }

    class DiagramShowPropertiesListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Reuses the double-click dialog; that method ignores the point.
            Diagram.this.doDoubleClick(new Point(0, 0));
        }
    }

    protected String m_Name;
    protected ICanvas m_Canvas;
    protected IPolicy m_Policy;
    protected String m_PolicyName;
    protected SelectionManager m_SelectionManager =
            new DiagramSelectionManager(this);
    protected CommandManager m_CommandManager = new CommandManager();
    protected boolean m_IsEditable = true;
    protected int m_ZoomPercent = 100;

    protected final static String NAME = "name";
    protected final static String POLICY = "policy";

    private static final Logger m_Log = Logger.getLogger(Diagram.class);
}
