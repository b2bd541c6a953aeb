/*
 * Puts plain text on the system clipboard and reads it back as an Option.
 */
package com.alvator.v2.swing

import java.awt.Toolkit
import java.awt.datatransfer.{ DataFlavor, StringSelection, Transferable, ClipboardOwner, Clipboard }

object ClipboardHelper
{
  def setClipboardText(txt: String): Unit = {
    val clipboard = Toolkit.getDefaultToolkit.getSystemClipboard
    val t = getTransferable(txt)
    clipboard.setContents(t, owner)
  }

  def getClipboardText(): Option[String] = {
    val clipboard = Toolkit.getDefaultToolkit.getSystemClipboard
    // If the contents are missing or not text, the lookup below throws, and the catch turns that
    // into None.
    val t = clipboard.getContents(null)
    try {
      Some(t.getTransferData(DataFlavor.stringFlavor).asInstanceOf[String])
    } catch {
      case e: Exception => None
    }
  }

  private def getTransferable(txt: String): Transferable = new StringSelection(txt)

  /**
   * Ownership is claimed with every write, and losing it needs no cleanup.
   */
  private object owner extends ClipboardOwner {
    override def lostOwnership(clipboard: Clipboard, contents: Transferable): Unit = {}
  }
}
