/*
 * Loads resource bundles through the current thread's context class loader, using the default
 * locale when none is given; a null name or locale fails the require checks.
 */
package com.alvator.v2.swing

import java.util.{Locale, ResourceBundle}

object RBLoader {
  def getBundle(name: String): ResourceBundle = {
    getBundle(name, Locale.getDefault)
  }

  def getBundle(name: String, locale: Locale): ResourceBundle = {
    require(name != null)
    require(locale != null)
    val cl = Thread.currentThread().getContextClassLoader()
    ResourceBundle.getBundle(name, locale, cl)
  }
}
