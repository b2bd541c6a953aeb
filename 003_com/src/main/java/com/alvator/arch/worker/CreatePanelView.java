/*
 * Opens a view for one FileObject. It shows a loading progress message and a wait cursor, asks the
 * RepositoryExplorer for the file's FileType, and lets that type create an IPanelView. The view is
 * added to the IViewModel as the current view, and then the optional callback runs. A Throwable
 * inside the try is reported through Elixir.error and yields null. The finally block clears the
 * progress message and restores the arrow cursor.
 */
package com.alvator.arch.worker;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IErrorHandler;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.i18n.Bundle;
import com.alvator.v2.repository.FileObject;

public class CreatePanelView {
	private final FileObject m_File;
	private final Runnable m_After;
	
	public CreatePanelView (FileObject fo) {
		this (fo, null);
	}
	
	public CreatePanelView (FileObject fo, Runnable after) {
		super ();
		assert fo != null;
		m_File = fo;
		m_After = after;
	}
	
	public IPanelView showPanelView () {
		IErrorHandler eh = Elixir.get (IErrorHandler.class);
		eh.setProgress ("Loading");
		
		ElixirFrame f = Elixir.get (ElixirFrame.class);
		f.setWaitCursor ();
		
		RepositoryExplorer re = Elixir.get (RepositoryExplorer.class);
		
		try {
			FileType type = re.getFileType (m_File);
			// An unrecognised file type yields null without an error, and finally still resets the
			// progress and cursor.
			if (type == null)
				return null;
			
			IPanelView view = type.createView (m_File);
			IViewModel model = Elixir.get (IViewModel.class);
			if (view != null) {
				model.addView (view);
				model.setCurrentView (view);
				if (m_After != null)
					m_After.run ();
			}
			
			return view;
		}
		catch (Throwable t) {
			Elixir.error (Bundle.ARCH.getString("Error.PREPARING_VIEW"), t);	//$NON-NLS-1$
			return null;
		}
		finally {
			eh.setProgress (null);
			f.setArrowCursor ();
		}
	}
}
