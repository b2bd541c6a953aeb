package com.alvator.arch

/**
 * A ZooKeeper domain of the web application. Its text is the name alone, because cookie names
 * and paths are built from it.
 */
case class Domain(name: String) {
  override def toString = name
}
