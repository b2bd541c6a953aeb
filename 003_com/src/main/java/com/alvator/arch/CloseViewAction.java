/*
 * Closes the current view, first showing a modal save-changes dialog when that view can save;
 * cancelling the dialog keeps the view open, and nothing happens when no view is current.
 */
package com.alvator.arch;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

public class CloseViewAction extends AbstractAction
{
  public static final String ACTION_NAME = "CloseViewAction";

  public void actionPerformed(ActionEvent e)
  {
    IViewModel vm = Elixir.get(IViewModel.class);

    IPanelView pv = vm.getCurrentView();
    if (pv != null)
    {
      if (pv.canSave())
      {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        // The dialog gets a one-element list holding only the view being closed.
        List<IPanelView> pvs = new ArrayList<>();
        pvs.add(pv);

        SaveChanges dlg = new SaveChanges(frame.getFrame(), pvs);
        dlg.setLocationRelativeTo(frame.getFrame());
        frame.showModal(dlg);

        if (dlg.isCancelled())
          return;
      }
        
      vm.removeView(pv);
    }
  }
}
