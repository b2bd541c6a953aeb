package com.alvator.sax;

/**
 * Writes an IBean as SAX events.
 */
public interface IBeanSAXOut
  {
  String getTagName();
  
  void output(ISAXOut outputter, IBean bean);
  
  void output(ISAXOut outputter, IBean bean, String tag);
  }
