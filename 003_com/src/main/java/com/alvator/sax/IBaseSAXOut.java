package com.alvator.sax;

/**
 * Writes a plain value (string, number, point, document...) as SAX events.
 */
public interface IBaseSAXOut
  {
  String getTagName();
  
  void output(ISAXOut outputter, Object obj);
  
  void output(ISAXOut outputter, Object obj, String tag);
  }
