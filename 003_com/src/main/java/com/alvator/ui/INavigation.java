package com.alvator.ui;

/**
 * Page navigation of a paged view. Pages count from 1; page 0 of 0 means nothing to show.
 */
public interface INavigation {
    void first();

    boolean previous();

    boolean next();

    void last();

    boolean gotoPage(int index);

    int getPageCount();

    int getPageNo();
}
