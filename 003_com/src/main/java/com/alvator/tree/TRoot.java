package com.alvator.tree;

import javax.swing.Icon;

/**
 * The parentless top node of a TModel.
 */
public class TRoot extends TParent {
    public TRoot(String name, Icon icon) {
        super(null, name, icon);
    }
}
