package com.alvator.arch

import java.io.File

object OperatingSystem {
  def isWindows: Boolean = java.lang.System.getProperty("os.name", "").toLowerCase.startsWith("windows")

  /**
   * The installation folder, from the system property elx.root, else the working folder; it ends
   * with a separator so that a relative path can follow it.
   */
  def getElxRoot: String = {
    val root = Option(java.lang.System.getProperty("elx.root")).getOrElse(java.lang.System.getProperty("user.dir"))
    if (root.endsWith(File.separator)) root else root + File.separator
  }
}
