/*
 * Moves backward through the open views: it sorts a copy of the model's views with the address
 * bar's comparator and makes current the view before the current one, wrapping from the first view
 * to the last.
 */
package com.alvator.arch;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * An action that switches to the previous view
 */
public class PrevViewAction extends AbstractAction {

    public static final String ACTION_NAME = "PrevViewAction";

    public void actionPerformed(ActionEvent e) {
        IViewModel vm = Elixir.get(IViewModel.class);
        List<IPanelView> views = new ArrayList<IPanelView>();
        views.addAll(vm.getPanelViews());
        if (views.size() > 1) {
            Collections.sort(views, new AddressBar.PanelViewComparator());
            IPanelView pv = vm.getCurrentView();
            // A current view that is not in the list gives -1 - 1 = -2, which also wraps to the
            // last view.
            int nextIdx = views.indexOf(pv)-1;
            if (nextIdx < 0) {
                nextIdx = views.size()-1;
            }
            vm.setCurrentView(views.get(nextIdx));
        }
    }
}
