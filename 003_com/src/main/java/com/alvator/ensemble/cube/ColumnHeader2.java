/*
 * Builds and lays out a DataSheet's column header from a cube grouping tree and a set of measures.
 * refresh must come before most other methods: it stores the grouping and measures, creates the
 * HeaderTreeModel, fills the node lists and applies styles and a TreeLayoutManager. Each node that
 * owns a column spans one data column per measure, so a data column index is the node's position
 * times the measure count plus the measure's index. stateChanged rebuilds the lists and layout and
 * then notifies ChangeListeners. Pressing and releasing the mouse over labels selects the data
 * columns between them across all rows.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.olap.CubeGrouping;
import com.alvator.data2.olap.Measure;
import com.alvator.data2.olap.RootTreeNode;
import com.alvator.data2.olap.TreeNode;
import com.alvator.tree.TreeLayoutManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColumnHeader2 extends JPanel implements ChangeListener {
	public ColumnHeader2(DataSheet sheet, IStyleCallback sc) {
		m_Sheet = sheet;
		m_StyleCallback = sc;
	}
	/**
	 * Needs m_Grouping and m_Model from refresh; the table style is sized by the grouping depth.
	 */
	public void updatePresentation() {
		m_TableStyle = new TableStyle(m_StyleCallback.getColor1(), m_StyleCallback.getColor2(), m_Grouping.getDepth());
		m_Model.setFont(m_StyleCallback.getFont(), m_StyleCallback.getFontColor(), m_StyleCallback.getLineHeight());
		m_Model.setMeasureBackground(m_StyleCallback.getMeasureBackground());
		m_Model.setTableStyle(m_TableStyle);
		m_Model.updatePresentation();

		layoutUi();
	}
	public void refresh(CubeGrouping grouping, Measure[] measures) {
		m_Grouping = grouping;
		m_Measures = measures;
		m_TableStyle = new TableStyle(m_StyleCallback.getColor1(), m_StyleCallback.getColor2(), m_Grouping.getDepth());

		// The old header components are removed before the new model is built.
		removeAll();

		RootTreeNode root = m_Grouping.getRoot();
		
		// m_GroupList ignores expansion and is rebuilt only here, while the visible and column
		// lists are rebuilt on every layoutUi.
		m_GroupList.clear();
		buildGroupList(root);

		HeaderTreeModel.HeaderInfo hi = new HeaderTreeModel.HeaderInfo();

		hi.headerType = HeaderTreeModel.COLUMN;
		hi.totalAfter = m_TotalsAfter;
		hi.titles = getTitles();

		m_Model = new HeaderTreeModel(root, m_StyleCallback, this, m_ML, m_TableStyle, hi);
		m_Model.setMeasureBackground(m_StyleCallback.getMeasureBackground());
		m_Model.setMeasures(measures);

		// updatePresentation below reaches layoutUi, which clears these two lists and fills them
		// again.
		buildVisibleList(root);
		buildColumnList(root);

		updatePresentation();
	}
	public boolean isExpanded(TreeNode node) {
		return m_Model.isExpanded(node);
	}
	public CubeGrouping getGrouping() {
		return m_Grouping;
	}
	@Override
	public void stateChanged(ChangeEvent ev) {
		// Lists and layout are rebuilt before listeners are told, so they see the new column
		// count.
		m_TreeLayout.setDirty(true);
		layoutUi();
		m_ChangeSupport.fireChanged();
	}
	public void addChangeListener(ChangeListener cl) {
		m_ChangeSupport.addChangeListener(cl);
	}
	public void removeChangeListener(ChangeListener cl) {
		m_ChangeSupport.removeChangeListener(cl);
	}
	public void setShowParents(boolean b) {
		m_ShowParents = b;
	}
	public boolean isShowParents() {
		return m_ShowParents;
	}
	public void setTotalsAfter(boolean b) {
		m_TotalsAfter = b;
	}
	public boolean isTotalsAfter() {
		return m_TotalsAfter;
	}
	/**
	 * Returns null past the end of the visible list.
	 */
	public TreeNode getNode(int idx) {
		if(idx >= m_VisibleList.size())
			return null;

		return m_VisibleList.get(idx);
	}
	public TreeNode getNodeAtColumn(int idx) {
		if(idx >= m_ColumnList.size())
			return null;

		return m_ColumnList.get(idx);
	}
	/**
	 * Measures repeat across data columns: with 3 measures, column 7 gives measure 7 % 3 = 1. With
	 * no measures it returns null and never takes the modulo of zero.
	 */
	public Measure getMeasure(int idx) {
		if (m_Measures.length == 0)
			return null;

		return m_Measures[idx % m_Measures.length];
	}
	public int getColumnCount() {
		return m_TreeLayout.getColumnCount();
	}
	public int getMeasureCount() {
		return m_Measures.length;
	}
	public int getColumnWidth(int idx) {
		return m_TreeLayout.getColumnWidth(idx);
	}
	public void setColumnWidth(int idx, int width) {
		m_TreeLayout.forceWidth(idx, width);
		repaint();
	}
	public TreeNode[] getColumns() {
		TreeNode[] ret = new TreeNode[m_GroupList.size()];

		m_GroupList.toArray(ret);

		return ret;
	}
	public String[] getLevels() {
		int count = m_Grouping.getLevelCount();
		String[] ret = new String[count];

		for (int i = 0; i < ret.length; i++)
			ret[i] = m_Grouping.getLevel(i).getName();

		return ret;
	}
	/**
	 * Slot 0 holds the presentation's column totals title and slot i the total title of level i -
	 * 1, so 2 levels give 3 titles.
	 */
	public String[] getTitles() {
		int count = m_Grouping.getLevelCount() + 1;
		String[] ret = new String[count];
		ICubePresentation cp = m_Sheet.getCubePresentation();

		ret[0] = cp.getColumnTotalsTitle();

		for (int i = 1; i < ret.length; i++) {
			ret[i] = m_Grouping.getLevel(i - 1).getTotalTitle();
		}

		return ret;
	}
	public Measure[] getMeasures() {
		return m_Measures;
	}
	/**
	 * Uses the expansion-independent m_GroupList: a node at index 2 with 3 measures and measure
	 * index 1 gives 2 * 3 + 1 = 7.
	 */
	public int getX(TreeNode col, Measure m) {
		return m_GroupList.indexOf(col) * m_Measures.length + getMeasureIndex(m);
	}
	/**
	 * Matches by identity, so the measure must be the same instance held in m_Measures.
	 */
	private int getMeasureIndex(Measure m) {
		for (int i = 0; i < m_Measures.length; i++) {
			if (m_Measures[i] == m)
				return i;
		}

		return -1;
	}
	protected void applyLayoutManager() {
		// A new manager is made on every layout with the current flags, so setShowParents and
		// setTotalsAfter take effect at the next layoutUi.
		m_TreeLayout = TreeLayoutManager.newInstance(m_Model, 1, m_ShowParents, m_TotalsAfter);
		setLayout(m_TreeLayout);

		invalidate();
		validate();
	}
	protected void layoutUi() {
		m_VisibleList.clear();
		m_ColumnList.clear();

		TreeNode root = m_Grouping.getRoot();

		buildVisibleList(root);
		buildColumnList(root);
		applyLayoutManager();
	}
	/**
	 * With totals after, a parent's total column follows its children, otherwise it comes first;
	 * leaves are always added and inner nodes only when they show totals.
	 */
	private void buildGroupList(TreeNode node) {
		if (node.isLeaf()) {
			m_GroupList.add(node);
		} else if (m_TotalsAfter) {
			for (TreeNode n : node.getChildren())
				buildGroupList(n);

			if (node.isShowTotals()) 
				m_GroupList.add(node);
		} else {
			if (node.isShowTotals())
				m_GroupList.add(node);

			for (TreeNode n : node.getChildren())
				buildGroupList(n);
		}
	}
	/**
	 * Children are visited only under expanded nodes, and every visited node is added, even one
	 * that has no total column.
	 */
	private void buildVisibleList(TreeNode node) {
		if (m_TotalsAfter) {
			if (m_Model.isExpanded(node))
				for (TreeNode n : node.getChildren())
					buildVisibleList(n);

			m_VisibleList.add(node);
		} else {		
			m_VisibleList.add(node);

			if (m_Model.isExpanded(node)) {
				for (TreeNode n : node.getChildren()) {
					buildVisibleList(n);
				}
			}
		}
	}
	/**
	 * Same order as buildVisibleList but keeps only leaves and nodes showing totals, which gives
	 * the on-screen order of the data column blocks.
	 */
	private void buildColumnList(TreeNode node) {
		if (m_TotalsAfter) {
			if (m_Model.isExpanded(node))
				for (TreeNode n : node.getChildren())
					buildColumnList(n);

			if (node.isLeaf() || node.isShowTotals())
				m_ColumnList.add(node);
		} else {
			if (node.isLeaf() || node.isShowTotals())
				m_ColumnList.add(node);

			if (m_Model.isExpanded(node)) {
				for (TreeNode n : node.getChildren())
					buildColumnList(n);
			}
		}
	}
	DataSheet m_Sheet;
	protected Measure[] m_Measures;
	private CubeGrouping m_Grouping;
	private boolean m_TotalsAfter;
	private IStyleCallback m_StyleCallback;
	private TableStyle m_TableStyle;
	private TreeLayoutManager m_TreeLayout;
	private final List<TreeNode> m_GroupList = new ArrayList<TreeNode>();
	private final List<TreeNode> m_VisibleList = new ArrayList<TreeNode>();
	private final List<TreeNode> m_ColumnList = new ArrayList<TreeNode>();
	private final ChangeSupport m_ChangeSupport = new ChangeSupport(this);
	private final ML m_ML = new ML();
	private boolean m_ShowParents;
	private HeaderTreeModel m_Model;
	private class ML extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// A press records the data columns under the pressed label; the release combines them
			// with the columns under the release point.
			if (e.isPopupTrigger())
				doPopup(e);
			else {
				Component c = e.getComponent();

				m_DownColumns = getColumns(c);
			}
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				doPopup(e);
			} else if (m_DownColumns != null) {
				// The release event's coordinates are relative to the pressed component, so they
				// are converted to this panel to find the label under the cursor.
				Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getX(), e.getY(), ColumnHeader2.this);
				Component c = ColumnHeader2.this.getComponentAt(pt);
				int[] upColumns = getColumns(c);

				if (upColumns != null) {
					// The selection spans min to max over both sets: pressing on a node covering
					// {3, 4, 5} and releasing on a measure at 7 selects 3 to 7.
					int min = m_DownColumns[0], max = m_DownColumns[0];

					for (int i = 1; i < m_DownColumns.length; i++) {
						min = Math.min(min, m_DownColumns[i]);
						max = Math.max(max, m_DownColumns[i]);
					}

					for (int i = 0; i < upColumns.length; i++) {
						min = Math.min(min, upColumns[i]);
						max = Math.max(max, upColumns[i]);
					}

					// Sheet events are suspended during the interval calls, and a single select
					// event is fired afterwards.
					m_Sheet.setDisableEvents(true);

					// With Control held the new columns are added to the current selection instead
					// of replacing it.
					if (!e.isControlDown())
						m_Sheet.clearSelection();

					m_Sheet.addColumnSelectionInterval(min, max);

					// Every row is selected, so the chosen columns are selected from top to
					// bottom.
					int bottom = m_Sheet.getRowCount();
					
					m_Sheet.addRowSelectionInterval(0, bottom - 1);
					m_Sheet.setDisableEvents(false);
					fireEvent("select");
				}

				// Cleared whether or not a label was hit, so a release outside any label ends the
				// drag without selecting.
				m_DownColumns = null;
			}
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e))
				return;

			if (e.getClickCount() == 2) {
				fireEvent("doubleClick");
			}
			else
				fireEvent("click");
		}
		/**
		 * Only expandable labels get the menu, whose actions expand or collapse the label's whole
		 * level.
		 */
		private void doPopup(MouseEvent e) {
			Component c = e.getComponent();

			if (c instanceof ExpandableLabel) {
				ExpandableLabel label = (ExpandableLabel)c;

				if (label.isExpandable()) {
					JPopupMenu pm = new JPopupMenu();

					pm.add(new ExpandLevelAction(m_Model, m_Grouping, label));
					pm.add(new CollapseLevelAction(m_Model, m_Grouping, label));
					pm.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
		private void fireEvent(String name) {
			m_Sheet.fireEvent(name);
		}
		private int[] getColumns(Component c) {
			if(c instanceof MeasureLabel) {
				int ret = getMeasureLabelColumn((MeasureLabel)c);

				if (ret >= 0)
					return new int[] { ret };
			} else if (c instanceof ExpandableLabel) {
				TreeNode node = (TreeNode) ((ExpandableLabel)c).getUserObject();

				if (node != null)
					return getTreeNodeColumns(node);
			}

			return null;
		}
		/**
		 * A node's data columns are consecutive: column-list position 2 with 3 measures gives 6, 7
		 * and 8; a node not in the list gives null.
		 */
		private int[] getTreeNodeColumns(TreeNode node) {
			int idx = m_ColumnList.indexOf(node);

			if (idx >= 0) {
				idx *= m_Measures.length;

				int[] ret = new int[m_Measures.length];

				for (int i = 0; i < ret.length; i++)
					ret[i] = idx + i;

				return ret;
			}

			return null;
		}
		/**
		 * One column inside the node's block, offset by the measure's index; -1 when the node is
		 * not in the column list or the measure is unknown.
		 */
		private int getMeasureLabelColumn(MeasureLabel label) {
			TreeNode n = label.getNode();
			Measure m = label.getMeasure();
			int idx = m_ColumnList.indexOf(n);

			if (idx >= 0) {
				idx *= m_Measures.length;

				int midx = getMeasureIndex(m);

				if (midx >= 0)
					return idx + midx;
			}

			return -1;
		}
		private int[] m_DownColumns;
	}
	public static final int MARGIN = 20;
}
