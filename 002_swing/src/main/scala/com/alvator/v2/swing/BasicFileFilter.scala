/*
 * Turns a name and a predicate into a file-chooser filter whose description is that name.
 */
package com.alvator.v2.swing

import java.io.File
import javax.swing.filechooser.FileFilter

class BasicFileFilter(val name: String, val fn: File => Boolean) extends FileFilter {
  def accept(file: File): Boolean = fn(file)

  def getDescription(): String = name
}
