package com.alvator.sax;

import org.xml.sax.ContentHandler;

/**
 * Reads one element and its content into an object.
 */
public interface SAXDelegate
  extends ContentHandler
  {
  Object getObject();
  }
