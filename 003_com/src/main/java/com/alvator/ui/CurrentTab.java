package com.alvator.ui;

/**
 * A tab that is told when it becomes, or stops being, the one shown.
 */
public interface CurrentTab {
    void setCurrent(boolean b);
}
