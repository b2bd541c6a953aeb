/*
 * A Swing panel that shows a cube canvas below a toolbar with Save As and Print actions. Save As
 * wraps the composite and cube data sources given at construction in a CompositeGOSource and
 * passes it to DataTable.saveAs. Print paginates the canvas's current data sheet through a
 * CubePrinter.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.DataException;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeGOSource;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.ds.DataTable;
import com.alvator.ui.SwingFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CubeViewer extends JPanel  {	

	public CubeViewer(PushContext cxt, CompositeDataSource csrc, CubeDataSource src, ICubePresentation cp) throws DataException {
		setLayout(new BorderLayout());
		m_Composite = csrc;
		m_DataSource = src;
		
		m_CubeToolBar = SwingFactory.newToolBar();
		m_CubeToolBar.add(new SaveAsAction());
		m_CubeToolBar.add(new PrintAction());
		
		m_CubeCanvas = new BasicCubeCanvas(cxt, src, cp);
		
		add(m_CubeToolBar, BorderLayout.NORTH);
		add(m_CubeCanvas, BorderLayout.CENTER);
	}

	/**
	 * The frame stored here is passed to DataTable.saveAs, and until this is called, null is
	 * passed.
	 */
	public void setFrame(JFrame f) {
		m_Frame = f;
	}
	
	BasicCubeCanvas m_CubeCanvas;
	JToolBar m_CubeToolBar;
	CompositeDataSource m_Composite;
	CubeDataSource m_DataSource;
	JFrame m_Frame;
	
	private class SaveAsAction extends EnsembleAction	{
		public SaveAsAction() {
			super("DataSource.Data.SaveAs");
		}
		
		@Override
		public void actionPerformed(ActionEvent ev) {
			DataTable.saveAs(new CompositeGOSource(m_Composite, m_DataSource), m_Frame);
		}
	}

	private class PrintAction extends EnsembleAction	{
		public PrintAction() {
			super("DataSource.Data.Print");
		}
		
		@Override
		public void actionPerformed(ActionEvent ev) {
			DataSheet sheet = m_CubeCanvas.getDataSheet();
			// A new printer is built on each click, so its page layout follows the sheet's column
			// and row counts at that moment.
			CubePrinter cp = new CubePrinter(sheet);
			DataTable.print(cp);
		}
	}

}
