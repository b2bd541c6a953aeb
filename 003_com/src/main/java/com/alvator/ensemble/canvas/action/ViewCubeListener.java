/*
 * Each action event first collects parameter values and starts the worker only if the user did not
 * cancel. The values are kept in m_Values between the event and construct. construct builds a
 * fresh cube from the input element's current data and wraps it in a CubeViewer, with the
 * composite source's scope pushed on the shared JavaScript engine. finished then places that
 * viewer in a new frame of its own.
 */
package com.alvator.ensemble.canvas.action;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IApplication;
import com.alvator.arch.IViewModel;
import com.alvator.arch.worker.AbortableSwingWorker;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataTable;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeScope;
import com.alvator.data2.olap.Cube;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.data2.olap.CubeHelper;
import com.alvator.data2.olap.Measure;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.cube.CubeViewer;
import com.alvator.ensemble.cube.DefaultCubePresentation;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.ui.ThrobbingPushContext;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.js.JavaScriptEngine;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Prompts for any parameters, then builds the cube in the background
 * and shows it in its own frame.
 */
public class ViewCubeListener extends AbortableSwingWorker implements ActionListener
{
	public ViewCubeListener(CubeGO go)
	{
		super("View Cube");
		m_GO = go;
	}

	public void actionPerformed(ActionEvent ev)
	{
		// A new map per event, so values from an earlier run are not carried over.
		m_Values = new HashMap<String, String>();
		if (getParams(m_GO, m_Values))
		start();
	}

	public Object construct()
	{
		try
		{
			IViewModel em = Elixir.get(IViewModel.class);
			DSPanel ds = (DSPanel)em.getCurrentView();

			// Assumes the current view is a DSPanel with a composite data source. Any other type
			// fails the cast and is reported by the catch below.
			CompositeDataSource csrc = (CompositeDataSource)ds.getDataSource();
			JavaScriptEngine engine = JavaScriptEngine.getInstance();
			engine.pushScope(new CompositeScope(csrc));
			try
			{
				// The context is built from the chosen parameter values and serves script
				// initialisation, table building and the viewer.
				ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(m_Values);
				csrc.initScript(cxt);

				// Load the cube data source.
				final CubeDataSource src = (CubeDataSource)ds.getDataSource(m_GO);

				// Load the data for the cube.
				InOutGO parent = m_GO.getInput();
				IDataAccess access = Elixir.get(IDataAccess.class);
				// Loads the data feeding the cube's input element with the chosen values, then
				// materialises it as a table for the new Cube.
				IDataSource parentSrc = access.loadData(csrc, parent, m_Values);
				DataTable table = DataTable.build(cxt, parentSrc);
				final Cube cube = new Cube(table);

				// Rebuild the measures of this cube on the new cube data.

				CubeHelper.MeasureInfoSet info = new CubeHelper.MeasureInfoSet()
				{
					public int getCount()
					{
						return(src.getMeasures().length);
					}

					public String[] getFunctionInfo(int i)
					{
						// Index i runs over the stored source's measures, bounded by getCount.
						Measure m = src.getMeasures()[i];
						return(new String[] {m.getName(), m.getFunction().getName(), m.getColumnNamePattern()});
					}

					public Cube getCube()
					{
						return(cube);
					}
				};

				// Reads the stored source's measures through info, each as name, function name and
				// column pattern, and rebinds them to the new cube.
				Measure[] measures = CubeHelper.buildMeasures(info);
				// Takes the stored source's rows, columns and display settings, but the rebuilt
				// cube and measures, and always keeps records.
				CubeDataSource clone = new CubeDataSource("clone", cube, src.getRows(), src.getColumns(), measures);
				clone.setCollapseColumns(src.isCollapseColumns());
				clone.setCollapseRows(src.isCollapseRows());
				clone.setColumnTitle(src.getColumnTitle());
				clone.setKeepColumnTotals(src.isKeepColumnTotals());
				clone.setKeepRowTotals(src.isKeepRowTotals());
				clone.setRowTitle(src.getRowTitle());
				clone.setKeepRecords(true);

				csrc.initScript(cxt);
				register(cxt);
				m_Log.debug("Creating cube viewer");
				DefaultCubePresentation cp = new DefaultCubePresentation();
				cp.setColumnTotalsAfter(m_GO.isShowColumnTotalsAfterDetails());
				cp.setRowTotalsAfter(m_GO.isShowRowTotalsAfterDetails());
				CubeViewer ret = new CubeViewer(cxt, csrc, clone, cp);
				cxt.reset();
				return(ret);
			}
			finally
			{
				// Pops the scope pushed above, whether loading the data and building the viewer
				// succeed or throw.
				engine.popScope();
			}
		}
		catch(Exception ex)
		{
			// Returning null makes finished show nothing.
			Elixir.error(I18N.ENSEMBLE.getString("CubeGO.CANT_VIEW_CUBE"), ex);
			return(null);
		}
	}

	public void finished()
	{
		super.finished();

		// Holds what construct returned, which is null after a failure.
		CubeViewer cv = (CubeViewer)getValue();
		if (cv != null)
		{
			IApplication app = Elixir.get(IApplication.class);

			JFrame dlg = new JFrame(m_GO.getText());
			dlg.setIconImage(app.getFrameIcon());
			dlg.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			dlg.getContentPane().add(cv);
			cv.setFrame(dlg);

			ElixirFrame f = Elixir.get(ElixirFrame.class);
			Dimension fsz = f.getFrame().getSize();
			// Sized 80 pixels smaller than the main frame in each dimension, so 1200x944 for a
			// 1280x1024 main frame, and centred over it.
			dlg.setSize(fsz.width - 80, fsz.height - 80);
			dlg.setLocationRelativeTo(f.getFrame());
			m_Log.debug("Showing cube");
			dlg.setVisible(true);
		}
	}

	/**
	 * Gathers the element's parameters into an ArgumentMap and prompts for them through the list
	 * overload.
	 */
	protected static boolean getParams(InOutGO go, Map<String, String> values)
	{
		ArgumentMap map = new ArgumentMap();
		go.buildParameters(map);
		List<Parameter> params = map.getParameters();
		return(getParams(params, values));
	}

	/**
	 * With no parameters it returns true without showing a wizard and leaves values untouched.
	 * Otherwise it returns true only if the wizard was finished, after copying the entered values
	 * into the map.
	 */
	protected static boolean getParams(List<Parameter> params, Map<String, String> values)
	{
		if (ParameterUtil.getParamCount(params) > 0)
		{
			// Data source lookups made by the wizard go through DSL.
			ParameterUI ui = new ParameterUI(params, new DSL());
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.showWizard(ui);
			if (ui.isFinished() == true)
			ui.populateProperties(values);
			else
			return(false);
		}

		return(true);
	}

	private static final Logger m_Log = Logger.getLogger(ViewCubeListener.class);

	private final CubeGO m_GO;

	/**
	 * Written by actionPerformed before start and read by construct.
	 */
	private Map<String, String> m_Values;

	/**
	 * Resolves a data source name against the current view's composite source, calling
	 * rebuildFromDiagram on it before the lookup.
	 */
	private static class DSL implements ParameterUtil.DSLookup
	{
		public IDataSource getDataSource(String name) throws DataException
		{
	        IViewModel em = Elixir.get(IViewModel.class);
	        DSPanel ds = (DSPanel)em.getCurrentView();

	        CompositeDataSource src = (CompositeDataSource)ds.getDataSource();
	        src.rebuildFromDiagram();
	        return(src.getDataSource(name));
		}
	}
}
