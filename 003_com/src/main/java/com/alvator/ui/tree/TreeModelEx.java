package com.alvator.ui.tree;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeModel;

/**
 * A tree model that also says how its nodes look and act.
 */
public interface TreeModelEx extends TreeModel {
    Icon getIcon(Object o);

    String getLabel(Object o);

    void setLabel(Object o, String s);

    JPopupMenu getPopupMenu(Object o);

    void doDoubleClick(Object o);

    void dispose();
}
