package com.alvator.limn;

import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Displays a set of Object3ds.
 */
public class LimnCanvas extends JComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Create a LimnCanvas with the specified world.
     * 
     * @param world
     *            The world.
     */
    public LimnCanvas(World world)
    {
        m_World = world;
        // Field initialisers have already run, so the default position and angle exist here.
        // Math.PI / 3 is 60 degrees.
        m_Camera = new Camera(m_World, Math.PI / 3, m_CameraPos, m_CameraAngle);
    }

    /**
     * Set the camera position in the world.
     * 
     * @param pt
     *            The point.
     */
    public void setCameraPos(Point3d pt)
    {
        m_CameraPos = pt;
        // The setters only store the new value. Nothing is recomputed until paint pushes it into
        // the camera.
        repaint();
    }

    /**
     * Set the camera angle in the world.
     * 
     * @param an
     *            The angle.
     */
    public void setCameraAngle(Angle3d an)
    {
        m_CameraAngle = an;
        repaint();
    }

    /**
     * The paint method.
     * 
     * @param g
     *            The graphics context.
     */
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Dimension sz = getSize();
        // Size and orientation are pushed before updateMatrix, so the bounding box and painting
        // below use this frame's values.
        m_Camera.setScreenSize(sz.width, sz.height);
        m_Camera.setOrientation(m_CameraPos, m_CameraAngle);
        m_Camera.updateMatrix();

        Rectangle2D bb = m_Camera.getBoundingBox();
        // Centre the bounding box of the image in the component
        g2.translate((sz.width - bb.getWidth()) / 2.0, (sz.height - bb.getHeight()) / 2.0);
        // Moves the box's top-left corner to the origin. With the translate above, this centres
        // the box. Example: width 400, box 200 wide at x = -50 gives 100 + 50, so the box spans
        // 100..300.
        g2.translate(-bb.getX(), -bb.getY());
        m_Camera.paint(g2);
        g2.setColor(Color.yellow);
        g2.draw(bb);
    }

    private Point3d m_CameraPos = new Point3d();
    private Angle3d m_CameraAngle = new Angle3d();
    private World m_World;
    private Camera m_Camera;
}
