package com.alvator.sax;

/**
 * Told when a property of a ChangeNotifier changes.
 */
public interface ChangeListener
  {
  void beanChanged(ChangeNotifier source, String property);
  }
