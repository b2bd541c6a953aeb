package com.alvator.sax;

/**
 * A bean that tells its ChangeListeners when one of its properties changes.
 */
public interface ChangeNotifier
  {
  void addChangeListener(ChangeListener cl);
  
  void removeChangeListener(ChangeListener cl);
  
  void notifyChanged(String property);
  }
