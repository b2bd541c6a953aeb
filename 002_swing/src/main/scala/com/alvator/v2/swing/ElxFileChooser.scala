package com.alvator.v2.swing

import scala.swing._
import scala.swing.FileChooser.Result._

/**
 * Allows application users to choose a file, from the file system.
 * <code>ElxFileChooser</code> allows the user to view and work
 * with the file system in the normal way.  However, if compared to
 * <code>FileChooser</code>, the file chooser remembers the directory
 * of the last file chosen during the current session.
 */
class ElxFileChooser() extends FileChooser() {
  import ElxFileChooser._

  peer.setCurrentDirectory(_currentDirectory)

  /**
   * {@inheritDoc}
   */
  override def showOpenDialog(over: {def peer: java.awt.Container}): FileChooser.Result.Value = {
    val result = super.showOpenDialog(over)
    // Only an approved choice moves the remembered directory; cancel or error keeps it.
    if (result == Approve) updateDir(selectedFile)
    result
  }

  /**
   * {@inheritDoc}
   */
  override def showSaveDialog(over: {def peer: java.awt.Container}): FileChooser.Result.Value = {
    val result = super.showSaveDialog(over)
    if (result == Approve) updateDir(selectedFile)
    result
  }

  /**
   * {@inheritDoc}
   */
  override def showDialog(
    over: {def peer: java.awt.Container}, approveText: String
  ): FileChooser.Result.Value = {
    val result = super.showDialog(over, approveText)
    if (result == Approve) updateDir(selectedFile)
    result
  }
}

/**
 * Private state for the <code>ElxFileChooser</code> class.
 *
 */
object ElxFileChooser {
  /**
   * Shared by every chooser in the program, starting at the working directory.
   */
  private var _currentDirectory = new java.io.File(".")

  private def updateDir(f: java.io.File) {
    // A chosen directory is remembered itself; a chosen file is remembered through its parent.
    _currentDirectory = if (f.isDirectory) f else f.getParentFile
  }
}
