/*
 * Shows a diagram element's data through IDataAccess.viewData for the current DSPanel, with a wait
 * cursor while it runs.
 */
package com.alvator.ensemble.canvas.action;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IViewModel;
import com.alvator.data2.DataException;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.IDataAccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the data produced by a diagram element.
 */
public class ViewListener implements ActionListener
{
	public ViewListener(InOutGO go)
	{
		m_GO = go;
	}

	public void actionPerformed(ActionEvent ev)
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		try
		{
			f.setWaitCursor();

			IViewModel em = Elixir.get(IViewModel.class);
			DSPanel ds = (DSPanel)em.getCurrentView();

			IDataAccess access = Elixir.get(IDataAccess.class);
			access.viewData(ds, m_GO);
		}
		catch(DataException ex)
		{
			// Only the localised message is reported; the exception itself is not passed on.
			Elixir.error(I18N.ENSEMBLE.getString("Error.Reading.Data"));
		}
		finally
		{
			// Restores the arrow cursor whether viewData succeeds or throws.
			f.setArrowCursor();
		}
	}

	private final InOutGO m_GO;
}
