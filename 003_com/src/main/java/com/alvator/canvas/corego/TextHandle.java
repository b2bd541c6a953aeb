/*
 * Ties a multi-line string editor to a handle: a press activates the editor for keyboard input and
 * starts a selection, and drags and releases move its end. Before each paint-rectangle query and
 * each draw, the editor is moved to the handle's current point, so it follows the owner.
 */
package com.alvator.canvas.corego;

import com.alvator.awt.ITextHolder;
import com.alvator.awt.MultiLineStringEditor;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * TextHandle - a handle that edits the text of an ITextHolder with a
 * multi-line string editor.
 */
public class TextHandle extends Handle
{
	/**
	 * The owner must be a GO; the editor is created on its diagram's canvas component.
	 */
	public TextHandle(int id, HandleOwner owner, int cursorId, ITextHolder holder, int align)
	{
		super(id, owner, cursorId, false);
		assert(holder != null);

		// The owner is cast to GO here, so any other owner type throws; the component must exist
		// before the editor is built.
		Component comp = ((GO)owner).getDiagram().getCanvas().getComponent();

		m_Editor = new MultiLineStringEditor(comp, getPoint(), holder, align);
	}

	@Override
    public RectangleEx getPaintRect()
	{
		m_Editor.setPoint(getPoint());
		return m_Editor.getPaintRect();
	}

	@Override
    public void mouseDragged(MouseEvent e)
	{
		Point pt = e.getPoint();
		// Dragging and releasing both call selUp, so the selection end tracks the pointer and
		// settles on release.
		m_Editor.selUp(new Point(pt.x, pt.y));
	}

	@Override
    public void mousePressed(MouseEvent e)
	{
		// With Shift held the keyboard tool is left unchanged, but selDown still records the press
		// point.
		if (!e.isShiftDown()) activate();
		Point pt = e.getPoint();
		m_Editor.selDown(new Point(pt.x, pt.y));
	}

	@Override
    public void mouseReleased(MouseEvent e)
	{
		Point pt = e.getPoint();
		m_Editor.selUp(new Point(pt.x, pt.y));
	}

	@Override
    public void mouseClicked(MouseEvent e)
	{
	}

	public void activate()
	{
		ICanvas canvas = ((GO)getOwner()).getDiagram().getCanvas();
		canvas.getKeyboardInterface().setKeyTool(m_Editor);
	}

	@Override
    public void draw(Graphics2D g)
	{
		m_Editor.setPoint(getPoint());
		m_Editor.draw(g);
	}

	MultiLineStringEditor m_Editor;
}
