package com.alvator.ui;

/**
 * Paging through a document: pages are numbered from 1.
 */
public interface INavigation
{
   void first();

   void last();

   boolean previous();

   boolean next();

   boolean gotoPage(int no);

   int getPageCount();

   int getPageNo();
}
