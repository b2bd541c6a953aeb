package com.alvator.arch.repository;

import com.alvator.arch.ArchAction;
import com.alvator.arch.Elixir;
import com.alvator.arch.IViewModel;
import com.alvator.v2.repository.FileObject;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.apache.log4j.Logger;

/**
 * Provides basic actions that can be used to open files.
 */
public class BasicRepositoryActions {
  /**
   * Open the indicated file object
   *
   * @param fo the file object to open
   * @return an action that opens the file object
   */
  public static Action getOpenFile(FileObject fo) {
    // Nothing is opened here; the action only holds the file object until it fires.
    return new OpenFileObject(fo);
  }

  public static class OpenFileObject extends ArchAction {
    private static final long serialVersionUID = 1L;
    private FileObject m_FileObject;

    public OpenFileObject(FileObject fo) {
      super("Repository.OpenFile");
      m_FileObject = fo;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      m_Log.info("open " + m_FileObject.getPath());
      // fo must be non-null, as getPath is called on it. The file is opened through the IViewModel
      // registered with Elixir.
      IViewModel model = Elixir.get(IViewModel.class);
      model.openFile(m_FileObject);
    }
  }

  static final Logger m_Log = Logger.getLogger(BasicRepositoryActions.class);
}
