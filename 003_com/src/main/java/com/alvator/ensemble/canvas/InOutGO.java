/*
 * Abstract base for diagram boxes with named input connectors drawn on the left edge (or above the
 * top edge, via Top), output connectors on the right edge, and a wrapped caption centred in the
 * box. Subclasses fill m_Ins and m_Outs and supply getSchema. This class draws the box, does hit
 * testing and paint bounds, snaps a point to the nearest connector tip, and finds the DataFlowGO
 * links attached to a connector. Connector geometry is recomputed from m_Rect on every call, so
 * moving or resizing the box moves the connectors with it.
 */
package com.alvator.ensemble.canvas;

import com.alvator.awt.ITextHolder;
import com.alvator.awt.TextBlock;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.RectGO;
import com.alvator.canvas.geometry.Geometry;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.action.ViewListener;
import com.alvator.i18n.I18NBypass;
import com.alvator.ui.StandardColor;
import com.alvator.ui.wizard.IWizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public abstract class InOutGO extends RectGO
    implements ITextHolder
{
    public InOutGO()
    {
        // The starting box runs from (0,0) to (80,40): the minimum width plus 20 px, by the
        // minimum height.
        m_MinWidth = 60;
        m_MinHeight = 40;
        m_Rect = new RectangleEx(0, 0,
                                 m_MinWidth + 20, m_MinHeight);
    }

    public abstract DataSchema getSchema();

    public void doDoubleClick(Point pt)
    {
        // A double click opens the properties only in an editable diagram; otherwise it just
        // beeps.
        if (isEditable())
            showProperties();
        else
            Toolkit.getDefaultToolkit().beep();
    }

    public RectangleEx getInnerRect()
    {
        // Returns a copy, so callers can change it without moving the box.
        return (RectangleEx)m_Rect.clone();
    }

    public Point snapToEdge(Point pt)
    {
        // Inputs are checked before outputs, and only a strictly smaller distance replaces the
        // best, so on a tie the first connector found wins. With no connectors the result is null.
        double min = Double.MAX_VALUE;
        Point ret = null;

        Iterator<In> ins = m_Ins.iterator();
        while (ins.hasNext()) {
            In in = ins.next();
            Point tip = in.getTip();
            double dist = Geometry.distanceBetweenPoints(tip, pt);
            if (dist < min) {
                min = dist;
                ret = tip;
            }
        }

        Iterator<Out> outs = m_Outs.iterator();
        while (outs.hasNext()) {
            Out out = outs.next();
            Point tip = out.getTip();
            double dist = Geometry.distanceBetweenPoints(tip, pt);
            if (dist < min) {
                min = dist;
                ret = tip;
            }
        }

        return ret;
    }

    public void buildDeleteSet(Set<Node> set)
    {
        // The early return stops the recursion when flows lead back to a box already collected.
        if (set.contains(this))
            return;

        set.add(this);

        // Only outgoing links to DataFlowGO nodes are followed; what each flow adds beyond itself
        // is decided by its own buildDeleteSet.
        for (Relationship r : getOutRelationships()) {
            Node n = r.getDestination();
            if (n instanceof DataFlowGO)
                n.buildDeleteSet(set);
        }
    }

    public JPopupMenu getPopupMenu(Point pt)
    {
        JPopupMenu pm = new JPopupMenu();
        javax.swing.JMenuItem mi;

        mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.PROPERTIES"));
        mi.addActionListener(new GO.ShowGOPropertiesListener());
        mi.setEnabled(isEditable());
        pm.add(mi);

        mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.VIEW_OUTPUT"));
        mi.addActionListener(new ViewListener(this));
        // Viewing output is offered only when the box can compute a schema.
        mi.setEnabled(getSchema() != null);
        pm.add(mi);

        mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.DELETE_GRAPHIC"));
        mi.addActionListener(new GO.DeleteGOListener());
        mi.setEnabled(isEditable());
        pm.add(mi);

        return pm;
    }

    public In getIn(Point pt)
    {
        In ret = null;

        // A null point, or a box without inputs, yields null.
        if (pt != null) {
            double min = Double.MAX_VALUE;

            Iterator<In> ins = m_Ins.iterator();
            while (ins.hasNext()) {
                In in = ins.next();
                Point tip = in.getTip();
                double dist = Geometry.distanceBetweenPoints(tip, pt);
                if (dist < min) {
                    min = dist;
                    ret = in;
                }
            }
        }

        return ret;
    }

    public Out getOut(Point pt)
    {
        // Nearest output tip wins, with ties going to the earlier output; with no outputs the
        // result is null.
        double min = Double.MAX_VALUE;
        Out ret = null;

        Iterator<Out> outs = m_Outs.iterator();
        while (outs.hasNext()) {
            Out out = outs.next();
            Point tip = out.getTip();
            double dist = Geometry.distanceBetweenPoints(tip, pt);
            if (dist < min) {
                min = dist;
                ret = out;
            }
        }

        return ret;
    }

    public boolean contains(Point pt)
    {
        // A hit on the box, on the caption outline (which may spill past the box) or on any
        // connector's label area counts as inside.
        if (m_Rect.contains(pt))
            return true;

        TextBlock tb = getTextBlock();
        RectangleEx rc = tb.getOutlineRect(namePoint(), getTextAlignment());
        if (rc.contains(pt))
            return true;

        Iterator<In> ins = m_Ins.iterator();
        while (ins.hasNext()) {
            In in = ins.next();
            if (in.getPaintRect().contains(pt))
                return true;
        }

        Iterator<Out> outs = m_Outs.iterator();
        while (outs.hasNext()) {
            Out out = outs.next();
            if (out.getPaintRect().contains(pt))
                return true;
        }

        return false;
    }

    public RectangleEx getPaintRect()
    {
        TextBlock tb = getTextBlock();
        // The caption outline is the starting area, so text wider than the box widens the paint
        // area.
        RectangleEx rc = tb.getOutlineRect(namePoint(), getTextAlignment());

        Iterator<In> ins = m_Ins.iterator();
        while (ins.hasNext()) {
            In in = ins.next();
            rc = rc.union(in.getPaintRect());
        }

        Iterator<Out> outs = m_Outs.iterator();
        while (outs.hasNext()) {
            Out out = outs.next();
            rc = rc.union(out.getPaintRect());
        }

        return m_Rect.union(rc);
    }

    public void buildParameters(ArgumentMap map)
    {
    }

    public void draw(Graphics2D g)
    {
        // The box is filled first, so the caption and connectors are drawn on top of it.
        drawBox(g);

        g.setColor(Color.black);
        getTextBlock().draw(g, namePoint(), getTextAlignment());

        Iterator<In> ins = m_Ins.iterator();
        while (ins.hasNext()) {
            In in = ins.next();
            in.paint(g);
        }

        Iterator<Out> outs = m_Outs.iterator();
        while (outs.hasNext()) {
            Out out = outs.next();
            out.paint(g);
        }
    }

    public boolean isEditable()
    {
        // Editability is the diagram's, so this requires the box to belong to a diagram.
        return getDiagram().isEditable();
    }

    public void setDirty()
    {
        // The cast assumes the box sits in a CompositeDiagram.
        CompositeDiagram diagram = (CompositeDiagram)getDiagram();
        diagram.setDirty();
    }

/* ---------------------------------------------------------------------- */

    protected void drawBox(Graphics2D g)
    {
        Shape shape = getShape();

        g.setColor(SystemColor.controlShadow);
        // The shadow is the same shape filled 2 px down and right. The translate back must follow,
        // or the fill and border would be drawn offset.
        g.translate(2, 2);
        g.fill(shape);
        g.translate(-2, -2);

        g.setColor(m_FillColor);
        g.fill(shape);

        g.setColor(Color.black);
        g.draw(shape);
    }

    protected Shape getShape()
    {
        // Subclasses override getShape to change the outline used for shadow, fill and border;
        // contains and getPaintRect still use m_Rect.
        return new Rectangle(m_Rect.left, m_Rect.top,
                             m_Rect.width(), m_Rect.height());
    }

/* ---------------------------------------------------------------------- */

    protected int stringWidth(String s)
    {
        // Measures with the shared FRC rather than a Graphics, so widths are the same wherever
        // they are computed; the result is rounded up to whole pixels.
        return (int)Math.ceil(LABEL_FONT.getStringBounds(s, FRC).getWidth());
    }

/* ---------------------------------------------------------------------- */

    public abstract class IOBase
    {
        /**
         * y is a fraction along the box edge, 0 at the top and 1 at the bottom (along the width
         * for Top). The line width comes from the id and is rounded to the next multiple of 5
         * strictly above: an id 23 px wide gives 28, then 5*5+5 = 30. The label width is kept
         * separately, with 5 px of padding.
         */
        public IOBase(String id, double y)
        {
            m_Id    = id;
            m_Label = I18N.ENSEMBLE.getString("Composite.label." + id);
            m_Y     = y;
            m_Width = stringWidth(id) + 5;
            m_Width = 5 * (m_Width / 5) + 5;
            m_LabelWidth = stringWidth(m_Label) + 5;
        }

        /**
         * Uses the same rounding as the constructor and only ever widens the line, never narrows
         * it.
         */
        public void setWidthToMatchLabel(String label)
        {
            int newWidth = stringWidth(label) + 5;
            newWidth = 5 * (newWidth / 5) + 5;
            m_Width = Math.max(m_Width, newWidth);
        }

        public String getId()
        {
            return m_Id;
        }

        public String getLabel()
        {
            return m_Label;
        }

        public abstract void paint(Graphics g);
        public abstract RectangleEx getPaintRect();
        public abstract Point getTip();

        protected String m_Id;      // for identification
        protected String m_Label;   // the user-visible form
        /**
         * Length of the connector line from the box edge out to its tip.
         */
        protected int m_Width;
        protected int m_LabelWidth;
        protected double m_Y;
    }

/* ---------------------------------------------------------------------- */

    public class In extends IOBase
    {
        public In(String label, double y)
        {
            super(label, y);
        }

        public void paint(Graphics g)
        {
            // The line runs from the tip, m_Width left of the box, to 4 px short of the edge, and
            // the arrowhead ends 1 px short. With left = 100 and m_Width = 30, the line spans 70
            // to 96 and the arrowhead spans 96 to 99.
            int x2 = getRectGOLeft();
            int x = x2 - m_Width;
            RectangleEx rc = getRect();
            int y = (int)(rc.top + rc.height() * m_Y);

            g.setFont(LABEL_FONT);
            g.drawLine(x, y, x2 - 4, y);

            Polygon p = new Polygon(new int[] {x2 - 4, x2 - 1, x2 - 4},
                                    new int[] {y - 3,  y,      y + 3},
                                    3);
            g.drawPolygon(p);

            // The label's baseline is FONT_HEIGHT below the line, and its text ends 5 px short of
            // the box edge because m_LabelWidth includes that padding.
            g.drawString(m_Label, x2 - m_LabelWidth, y + FONT_HEIGHT);
        }

        public RectangleEx getPaintRect()
        {
            int left = getRectGOLeft();
            RectangleEx rc = getRect();
            int y = (int)(rc.top + rc.height() * m_Y);
            int width = Math.max(m_Width, m_LabelWidth);

            // The area spans from 4 px past the wider of line and label to 4 px inside the box,
            // and from 4 px above the line downward to cover the label.
            return new RectangleEx(left - width - 4, y - 4,
                                   left + 4, y + FONT_HEIGHT + 4);
        }

        public Point getTip()
        {
            RectangleEx rc = getRect();
            // The tip is the outer end of the line; snapToEdge and getIn measure distances to it.
            return new Point(getRectGOLeft() - m_Width,
                             (int)(rc.top + rc.height() * m_Y));
        }
    }    // In

/* ---------------------------------------------------------------------- */

    public class Out extends IOBase
    {
        public Out(String label, double y)
        {
            super(label, y);
        }

        public void paint(Graphics g)
        {
            // The line leaves the right edge and the arrowhead points outward, its point at the
            // tip m_Width to the right.
            int x = getRectGORight();
            int x2 = x + m_Width;
            RectangleEx rc = getRect();
            int y = (int)(rc.top + rc.height() * m_Y);

            g.setFont(LABEL_FONT);
            g.drawLine(x, y, x2 - 3, y);

            Polygon p = new Polygon(new int[] {x2 - 3, x2,     x2 - 3},
                                    new int[] {y - 3,  y,      y + 3},
                                    3);
            g.drawPolygon(p);

            // The label sits just above the line, 3 px right of the box.
            g.drawString(m_Label, x + 3, y - 2);
        }

        public RectangleEx getPaintRect()
        {
            int right = getRectGORight();
            RectangleEx rc = getRect();
            int y = (int)(rc.top + rc.height() * m_Y);
            int width = Math.max(m_Width, m_LabelWidth);

            // The area spans from the box edge to 4 px past the wider of line and label, and from
            // 10 px above the line to 4 px below it.
            return new RectangleEx(right, y - 10,
                                   right + width + 4, y + 4);
        }

        public Point getTip()
        {
            int right = getRectGORight();
            RectangleEx rc = getRect();
            return new Point(right + m_Width,
                             (int)(rc.top + rc.height() * m_Y));
        }
    }    // Out

/* ---------------------------------------------------------------------- */

    /**
     * Special In whose connector is drawn above the top edge.
     */

    public class Top extends In
    {
        public Top(String label, double y)
        {
            super(label, y);
            // m_Height's initializer (FONT_HEIGHT + 5) runs after super() and before this line,
            // which rounds it to the next multiple of 5 strictly above. With FONT_HEIGHT 13, 18
            // becomes 20.
            m_Height = 5 * (m_Height / 5) + 5;
        }

        public void paint(Graphics g)
        {
            int y2 = getRectGOTop();
            int y = y2 - m_Height;
            RectangleEx rc = getRect();
            // Here m_Y is a fraction of the box width, placing the connector along the top edge.
            int x = (int)(rc.left + rc.width() * m_Y);

            g.setFont(LABEL_FONT);
            // A vertical line runs down to 4 px above the top, with a downward arrowhead ending 1
            // px above it; the label sits to the right of the line.
            g.drawLine(x, y, x, y2 - 4);

            Polygon p = new Polygon(new int[] {x - 3, x,      x + 3},
                                    new int[] {y2 - 4,  y2 - 1,  y2 - 4},
                                    3);
            g.drawPolygon(p);
            g.drawString(m_Label, x + 3, y + m_Height - 4);
        }

        public RectangleEx getPaintRect()
        {
            int top = getRectGOTop();
            RectangleEx rc = getRect();
            int x = (int)(rc.left + rc.width() * m_Y);
            int width = Math.max(m_Width, m_LabelWidth);

            // The area runs from 4 px left of the line to the wider of line and label to its
            // right, and from the tip down to the top edge.
            return new RectangleEx(x - 4, top - m_Height,
                                   x + width, top);
        }

        public Point getTip()
        {
            int top = getRectGOTop();
            RectangleEx rc = getRect();
            return new Point((int)(rc.left + rc.width() * m_Y),
                             top - m_Height);
        }

        protected int m_Height = FONT_HEIGHT + 5;
    }    // Top

/* ---------------------------------------------------------------------- */

    public String getText()
    {
        return m_Text;
    }

    protected Point namePoint()
    {
        return m_Rect.center();
    }

    protected int getTextAlignment()
    {
        return 1;
    }

    public void setText(String text)
    {
        m_Text = text;
    }

    protected TextBlock getTextBlock()
    {
        // The field is transient, so it is null after deserialization as well as on first use, and
        // is rebuilt here. Each call resets the wrap width to the box width minus 20 and reloads
        // the text, so the caption follows resizing and setText.
        if (m_TextBlock == null) {
            m_TextBlock = new TextBlock(LABEL_FONT);
            m_TextBlock.setWordWrap(true);
        }
        m_TextBlock.setWrapWidth(m_Rect.width() - 20);
        m_TextBlock.update(getText());
        return m_TextBlock;
    }

    public Color getFillColor()
    {
        return m_FillColor;
    }

    public void setFillColor(Color c)
    {
        m_FillColor = c;
    }

/* ---------------------------------------------------------------------- */

    protected IWizard loadWizard(String name)
    {
        try {
            // Loads the class through the thread's context class loader and calls its no-argument
            // constructor. Any failure, including a class that is not an IWizard, is logged and
            // returns null, so callers must check for null.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class<?> cls = Class.forName(name, true, cl);
            return (IWizard)cls.newInstance();
        }
        catch (Throwable t) {
            Logger.getLogger(InOutGO.class).error("Attempt to " +
                "load wizard: " + name);
        }

        return null;
    }

    public In getIn(String s)
    {
        // Matches on the id, not the translated label, and returns the first match or null.
        int count = m_Ins.size();
        for (int i = 0; i < count; i++) {
            In in = m_Ins.get(i);
            if (in.getId().equals(s))
                return in;
        }
        return null;
    }

    public Out getOut(String s)
    {
        int count = m_Outs.size();
        for (int i = 0; i < count; i++) {
            Out out = m_Outs.get(i);
            if (out.getId().equals(s))
                return out;
        }
        return null;
    }

    public List<DataFlowGO> getFlowGOs(In in)
    {
        List<DataFlowGO> list = new ArrayList<DataFlowGO>();
        // Flows are found among this box's outgoing relationships and matched by identity of their
        // stop connector, so a flow ending here must also be linked from this box.
        for (Relationship r : getOutRelationships()) {
            Node n = r.getDestination();
            if (n instanceof DataFlowGO) {
                DataFlowGO go = (DataFlowGO)n;
                if (go.getStopIO() == in)
                    list.add(go);
            }
        }
        return list;
    }

    public List<DataFlowGO> getFlowGOs(Out out)
    {
        List<DataFlowGO> list = new ArrayList<DataFlowGO>();
        for (Relationship r : getOutRelationships()) {
            Node n = r.getDestination();
            if (n instanceof DataFlowGO) {
                DataFlowGO go = (DataFlowGO)n;
                // Outgoing flows are matched by identity of their start connector.
                if (go.getStartIO() == out)
                    list.add(go);
            }
        }
        return list;
    }

/* ---------------------------------------------------------------------- */

    public Map<String, String> getProperties()
    {
        Map<String, String> map = super.getProperties();
        // A null caption writes no text key, while the fill is always written by colour name.
        if (m_Text != null)
            map.put(TEXT, m_Text);
        map.put(FILL, StandardColor.getColorName(m_FillColor));
        return map;
    }

    public void setProperty(String name, String value)
    {
        if (name.equals(TEXT))
            m_Text = value;
        else if (name.equals(FILL))
            m_FillColor = StandardColor.lookup(value);
        else
            super.setProperty(name, value);
    }

    /**
     * The connector classes read the box's edges through these accessors.
     */
    int getRectGOLeft()
    {
        return m_Rect.left;
    }
    
    int getRectGORight()
    {
        return m_Rect.right;
    }
    
    int getRectGOTop()
    {
        return m_Rect.top;
    }

/* ---------------------------------------------------------------------- */

    protected Color m_FillColor = StandardColor.WHEAT;
    /**
     * Order matters: it decides which connector wins a distance tie and which one a duplicate id
     * finds first.
     */
    protected List<In> m_Ins = new ArrayList<In>();
    protected List<Out> m_Outs = new ArrayList<Out>();
    protected transient TextBlock m_TextBlock;
    protected String m_Text;

    protected final static int TEXT_HANDLE = 100;

/* ---------------------------------------------------------------------- */

    protected static final String TEXT = "text";
    protected static final String FILL = "fill";
    /**
     * Identity transform with no antialiasing and no fractional metrics; label widths and
     * FONT_HEIGHT are both measured with it.
     */
    static final FontRenderContext FRC = new FontRenderContext(null, false, false);
    static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 10);
    /**
     * Height of one label line, rounded up; it places In and Top labels and sizes their hit areas.
     */
    static final int FONT_HEIGHT = (int)Math.ceil(LABEL_FONT.getLineMetrics("Sample chars", FRC).getHeight());

}    // InOutGO
