/*
 * A TNode whose isLeaf always answers true, so TModel reports it as a leaf.
 */
package com.alvator.tree;

import javax.swing.Icon;

/**
 * A node without children.
 */
public class TLeaf extends TNode {
    public TLeaf(TParent parent, String name, Icon icon) {
        super(parent, name, icon);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }
}
