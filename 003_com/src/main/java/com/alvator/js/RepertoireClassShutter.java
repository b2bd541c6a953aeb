/*
 * Implements a Rhino class shutter that refuses scripts a set of exact class names and allows
 * every other class. JavaScriptEngine fills the set in its static initializer.
 */
package com.alvator.js;

import java.util.HashSet;

import org.mozilla.javascript.ClassShutter;

public class RepertoireClassShutter implements ClassShutter {

  /**
   * hideClass - kill a class from loading
   */
  public void hideClass(String fullClassName) {
    m_HiddenClasses.add(fullClassName);
  }

  public boolean visibleToScripts(String fullClassName) {
    return !m_HiddenClasses.contains(fullClassName);
  }
 
  private HashSet<String> m_HiddenClasses = new HashSet<String>();
}
