/*
 * Shows a cube's DataSheet in a scroll pane and keeps the sheet's row and column headers, set up
 * from an ICubePresentation. The constructor and refresh take the same steps: build a DataSheet,
 * apply the stored show-parents and totals-after flags to both headers, put the sheet in a
 * NimbusScrollPane in the center, then call the setupPaneDecorations hook. refresh also carries
 * the selection over, reading a SelectionMemento from the old sheet and applying it to the new
 * one. Selection events given to valueChanged are passed on to the registered listeners.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.DataException;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.olap.Cube;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.ensemble.ui.ThrobbingPushContext;
import com.alvator.ui.NimbusScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class BasicCubeCanvas extends JPanel {
	public BasicCubeCanvas(PushContext cxt, CubeDataSource src, ICubePresentation cp) throws DataException {
		m_DataSource = src;
		m_CubePresentation = cp;

		m_ShowRowParents = cp.isShowRowParents();
		m_ShowColumnParents = cp.isShowColumnParents();

		// Here the caller's push context is used; refresh builds each later sheet with a new
		// ThrobbingPushContext instead.
		m_Data = new DataSheet(this, cxt, src, m_CubePresentation);

		setLayout(new BorderLayout());

		m_ColumnHeader = m_Data.getColumnHeader();
		m_ColumnHeader.setShowParents(m_ShowColumnParents);		
		m_ColumnHeader.setTotalsAfter(cp.isColumnTotalsAfter());

		m_RowHeader = m_Data.getRowHeader();
		m_RowHeader.setShowParents(m_ShowRowParents);		
		m_RowHeader.setTotalsAfter(cp.isRowTotalsAfter());

		m_Pane = new NimbusScrollPane(m_Data);

		add(m_Pane, BorderLayout.CENTER);

		setupPaneDecorations();
	}
	/**
	 * Setting a source rebuilds the sheet, headers and pane at once through refresh.
	 */
	public void setDataSource(CubeDataSource src) {
		m_DataSource = src;
		refresh();
	}
	public void refresh() {
		try {
			if (m_Pane != null)
				remove(m_Pane);

			// Taken before m_Data is replaced, because the memento must read the old sheet's
			// selection and is applied to the new sheet last.
			SelectionMemento mem = new SelectionMemento(m_Data);

			m_Data = new DataSheet(this, new ThrobbingPushContext(), m_DataSource, m_CubePresentation);

			// Subclass hook, run after the new sheet exists but before its headers are read and
			// the sheet is wrapped in the pane.
			adjustDataSheet();

			m_ColumnHeader = m_Data.getColumnHeader();
			m_ColumnHeader.setShowParents(m_ShowColumnParents);
			m_ColumnHeader.setTotalsAfter(m_CubePresentation.isColumnTotalsAfter());

			m_RowHeader = m_Data.getRowHeader();
			m_RowHeader.setShowParents(m_ShowRowParents);
			m_RowHeader.setTotalsAfter(m_CubePresentation.isRowTotalsAfter());

			m_Pane = new NimbusScrollPane(m_Data);

			add(m_Pane, BorderLayout.CENTER);

			setupPaneDecorations();

			mem.apply(m_Data);
		}
		catch(DataException ex) {
			// A DataException is logged and not rethrown, and validate below runs whichever step
			// failed.
			m_Log.error("Data exception on refresh: " + ex, ex);
		}
		validate();
	}
	public CubeDataSource getDataSource() {
		return m_DataSource;
	}
	public Cube getCube() {
		return m_DataSource.getCube();
	}
	public ColumnHeader2 getColumnHeader() {
		return m_ColumnHeader;
	}
	public RowHeader2 getRowHeader() {
		return m_RowHeader;
	}
	protected void adjustDataSheet() {
	}
	public DataSheet getDataSheet() {
		return m_Data;
	}
	protected void setupPaneDecorations() {
	}
	public void addListSelectionListener(ListSelectionListener lsl) {
		m_Listeners.add(lsl);
	}
	public void removeListSelectionListener(ListSelectionListener lsl) {
		m_Listeners.remove(lsl);
	}
	/**
	 * Passes the event to every listener in m_Listeners, in the order they were added.
	 */
	public void valueChanged(ListSelectionEvent e) {
		for(ListSelectionListener lsl : m_Listeners)
			lsl.valueChanged(e);
	}
	public void fireEvent(String name) {
	}
	public SelectionMemento getSelectionMemento() {
		return m_Data.getSelectionMemento();
	}
	public void setSelectionMemento(SelectionMemento mem) {
		m_Data.setSelectionMemento(mem);
	}
	/**
	 * Runs after the standard tree validation, so the sheet's column model is recreated each time
	 * this panel validates.
	 */
	protected void validateTree() {
		super.validateTree();
		m_Data.createColumnModel();
	}
	public IDataSource getAllRecords() {
		return m_Data.getAllRecords();
	}
	public boolean hasSelection() {
		return m_Data.hasSelection();
	}
	public IDataSource getSelectedRecords() {
		return m_Data.getSelectedRecords();
	}
	/**
	 * Each part is null-checked, so this call does nothing to the sheet or headers before the
	 * constructor has assigned them.
	 */
	public void setOpaque(boolean b) {
		super.setOpaque(b);

		if (m_Data != null)
			m_Data.setOpaque(b);
		if (m_ColumnHeader != null)
			m_ColumnHeader.setOpaque(b);
		if (m_RowHeader != null)
			m_RowHeader.setOpaque(b);
	}
	public void setDataRenderer(DataRenderer dr) {
		m_Data.setDataRenderer(dr);
	}
	public boolean isTopExpanded() {
		return m_TopExpanded;
	}
	public boolean isRowShowParents() {
		return m_ShowRowParents;
	}
	public boolean isColumnShowParents() {
		return m_ShowColumnParents;
	}
	/**
	 * Only the row header is laid out again; the sheet is not rebuilt as it is in refresh.
	 */
	public void setRowShowParents(boolean b) {
		m_ShowRowParents = b;
		m_RowHeader.setShowParents(m_ShowRowParents);
		m_RowHeader.layoutUi();
		validate();
	}
	/**
	 * Only the column header is laid out again; the sheet is not rebuilt.
	 */
	public void setColumnShowParents(boolean b) {
		m_ShowColumnParents = b;
		m_ColumnHeader.setShowParents(m_ShowColumnParents);
		m_ColumnHeader.layoutUi();
		validate();
	}
	protected ICubePresentation m_CubePresentation;

	protected CubeDataSource m_DataSource;
	protected Dimension m_Size;
	protected ColumnHeader2 m_ColumnHeader;
	protected RowHeader2 m_RowHeader;
	protected DataSheet m_Data;
	protected JScrollPane m_Pane;
	protected boolean m_TopExpanded;
	protected boolean m_ShowRowParents;
	protected boolean m_ShowColumnParents;
	
	protected List<ListSelectionListener> m_Listeners = new ArrayList<ListSelectionListener>();
	private static final org.apache.log4j.Logger m_Log = Logger.getLogger(BasicCubeCanvas.class);
}
