/*
 * Keeps a combo box in step with an IViewModel. The constructor registers as model listener and
 * fills the box once. Each viewChanged rebuilds the list from the model's views, sorted, and
 * selects the current one. A pick by the user reaches actionPerformed, which hands it back to the
 * model. The m_Updating flag stops the box's own events during a rebuild from being sent back.
 */
package com.alvator.arch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Shows the current view in a list of the open views (sorted by name); picking another one makes
 * it current.
 */
public class AddressBar extends JPanel implements IViewModel.ModelListener, ActionListener {
	private static final long serialVersionUID = 1L;

	public AddressBar(IViewModel model) {
		super(new BorderLayout());
		m_Model = model;
		m_Combo.setRenderer(new Renderer());
		m_Combo.addActionListener(this);
		add(m_Combo, BorderLayout.CENTER);
		model.addModelListener(this);
		viewChanged();
	}

	public void viewChanged() {
		List<IPanelView> views = new ArrayList<IPanelView>(m_Model.getPanelViews());
		Collections.sort(views, new PanelViewComparator());
		// setModel and setSelectedItem fire action events, and this flag makes actionPerformed
		// ignore them; the finally block clears it even if a step throws.
		m_Updating = true;
		try {
			m_Combo.setModel(new DefaultComboBoxModel<IPanelView>(views.toArray(new IPanelView[views.size()])));
			m_Combo.setSelectedItem(m_Model.getCurrentView());
			m_Combo.setEnabled(!views.isEmpty());
		}
		finally {
			m_Updating = false;
		}
	}

	public void actionPerformed(ActionEvent ev) {
		IPanelView pv = (IPanelView) m_Combo.getSelectedItem();
		// Only a real change is passed on, so picking the view that is already current never calls
		// setCurrentView again.
		if (!m_Updating && pv != null && pv != m_Model.getCurrentView())
			m_Model.setCurrentView(pv);
	}

	/**
	 * Orders views by name, then by the path of their file.
	 */
	public static class PanelViewComparator implements Comparator<IPanelView> {
		public int compare(IPanelView a, IPanelView b) {
			// String.valueOf turns a null name into "null", so the comparison cannot fail on null.
			// Equal names are told apart by path only when both views have a file; otherwise they
			// count as equal.
			int ret = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			if (ret == 0 && a.getFileObject() != null && b.getFileObject() != null)
				ret = a.getFileObject().getPath().compareTo(b.getFileObject().getPath());
			return ret;
		}
	}

	private static class Renderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof IPanelView) {
				IPanelView pv = (IPanelView) value;
				// A view with a file is listed by its path, so two views with the same name still
				// read differently.
				setText(pv.getFileObject() != null ? pv.getFileObject().getPath() : pv.getName());
				setIcon(pv.getIcon());
			}
			return this;
		}
	}

	private final IViewModel m_Model;
	private final JComboBox<IPanelView> m_Combo = new JComboBox<IPanelView>();
	private boolean m_Updating;
}
