/*
 * Moves forward through the open views: it sorts a copy of the model's views with the address
 * bar's comparator and makes current the view after the current one, wrapping from the last view
 * to the first.
 */
package com.alvator.arch;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * An action that switches to the next view
 */
public class NextViewAction extends AbstractAction {

    public static final String ACTION_NAME = "NextViewAction";

    public void actionPerformed(ActionEvent e) {
        IViewModel vm = Elixir.get(IViewModel.class);
        List<IPanelView> views = new ArrayList<IPanelView>();
        views.addAll(vm.getPanelViews());
        if (views.size() > 1) {
            Collections.sort(views, new AddressBar.PanelViewComparator());
            IPanelView pv = vm.getCurrentView();
            // If the current view is not in the copy, indexOf returns -1, so the first sorted view
            // becomes current.
            int nextIdx = views.indexOf(pv)+1;
            if (nextIdx >= views.size()) {
                nextIdx = 0;
            }
            vm.setCurrentView(views.get(nextIdx));
        }
    }
}
