/*
 * Draws a free-standing note as a box with a folded top-right corner. The constructor adds no
 * ports, and getSchema returns null, so a note supplies no data schema. Its popup menu offers
 * Properties, which opens NoteWizard, and Delete. Both menu items are enabled only while the GO is
 * editable.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.corego.GO;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.note.NoteWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class NoteGO extends InOutGO
{
	/**
	 * Size in pixels of the folded corner, used for both its width and its height.
	 */
	private final static int FOLD = 10;

	public NoteGO()
	{
		m_Text = I18N.ENSEMBLE.getString("NoteGO.InitialText");
	}

	@Override
	public void drawBox(Graphics2D g)
	{
		super.drawBox(g);

		// fold in the top right corner
		g.setColor(Color.black);
		// Three lines draw the fold triangle: the diagonal, its left edge and its bottom edge.
		g.drawLine(m_Rect.right - FOLD, m_Rect.top, m_Rect.right, m_Rect.top + FOLD);
		g.drawLine(m_Rect.right - FOLD, m_Rect.top, m_Rect.right - FOLD, m_Rect.top + FOLD);
		g.drawLine(m_Rect.right - FOLD, m_Rect.top + FOLD, m_Rect.right, m_Rect.top + FOLD);
	}

	@Override
	public DataSchema getSchema()
	{
		return null;
	}

	@Override
	public void showProperties()
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new NoteWizard(this));
	}

	/**
	 * Routes the menu action to showProperties on the enclosing note.
	 */
	protected class ShowGOPropertiesListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			showProperties();
		}
	}

	@Override
	public JPopupMenu getPopupMenu(Point pt)
	{
		// The point is not used; the menu is the same wherever the note is clicked.
		JPopupMenu pm = new JPopupMenu();

		JMenuItem mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.PROPERTIES"));
		mi.addActionListener(new ShowGOPropertiesListener());
		mi.setEnabled(isEditable());
		pm.add(mi);

		mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.DELETE_GRAPHIC"));
		mi.addActionListener(new GO.DeleteGOListener());
		mi.setEnabled(isEditable());
		pm.add(mi);

		return pm;
	}

	public static Icon getIcon()
	{
		return Icons.NOTE;
	}
}
