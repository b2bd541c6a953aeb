package com.alvator.ui;

import javax.swing.Icon;

/**
 * An item that shows itself with a name and an icon in lists, trees and tables.
 */
public interface IRenderable {
    String getName();

    Icon getIcon();
}
