package com.alvator.ui;

import javax.swing.Icon;

/**
 * Says how the objects of a tree or list are shown.
 */
public interface IPresentation {
    Icon getIcon(Object o);

    String getLabel(Object o);
}
