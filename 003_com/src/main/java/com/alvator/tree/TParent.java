package com.alvator.tree;

import javax.swing.Icon;

/**
 * A node that holds children (a folder).
 */
public class TParent extends TNode {
    public TParent(TParent parent, String name, Icon icon) {
        super(parent, name, icon);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }
}
