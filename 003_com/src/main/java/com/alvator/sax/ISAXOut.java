/*
 * Event sink that bean and base outputters write through: element and text events, recursive
 * output of nested objects, and keyed object lookup through the entity resolver.
 */
package com.alvator.sax;

import com.alvator.sax.util.EntityResolver;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public interface ISAXOut
  {
  void startElement(String name, Attributes a);
  void characters(String s);
  void endElement(String s);
  
  void output(Object o);
  void output(Object o, String tag);
  void output(Iterator<?> it);
  
  ContentHandler getContentHandler();
  
  Logger getLog();
  
  EntityResolver getEntityResolver();
  
  void setObject(String key, Object o);
  
  String getKey(String key);
  }
