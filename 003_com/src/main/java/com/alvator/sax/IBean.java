package com.alvator.sax;

import org.jdom2.Element;

/**
 * An object that is written as one XML element by its IBeanSAXOut and read back by its
 * SAXDelegate.
 */
public interface IBean
  {
  String getTagName();
  
  /**
   * Called once the object has been read.
   */
  void loaded();
  
  void dispose();
  
  void copyAttrs(Element out);
  
  Object shallowCopy() throws InstantiationException, IllegalAccessException;
  }
