/*
 * Shows modal message dialogs whose text wraps at a set number of characters per line, by
 * subclassing JOptionPane so that it reports that width. The four-argument overload uses a width
 * of 100. The five-argument overload builds the pane, sets the message and type, and opens the
 * dialog. A failure while waiting on the event dispatch thread is logged through error and not
 * rethrown.
 */
package com.alvator.v2.swing

import _root_.javax.swing._

object NarrowOptionPane extends com.alvator.v2.LoggingHelper with Serializable {
  val DefaultCharsPerLine = 100
  val Warning = JOptionPane.WARNING_MESSAGE
  val Information = JOptionPane.INFORMATION_MESSAGE
  val Error = JOptionPane.ERROR_MESSAGE

  def showMessageDialog(f: JFrame, msg: String, title: String, msgCode: Int):Unit = {
    showMessageDialog(f, msg, title, msgCode, DefaultCharsPerLine)
  }

  def showMessageDialog(f: JFrame, msg: String, title: String, msgCode: Int, charsPerLine: Int):Unit = {
    val r: Runnable = new Runnable() {
      def run: Unit = {
        val pane = new NarrowOptionPane(charsPerLine)
        pane.setMessage(msg)
        pane.setMessageType(msgCode)

        val dialog = pane.createDialog(f, title)
        // The dialog from createDialog is modal, so this call blocks until the user closes it.
        dialog.setVisible(true)
      }
    }
    // Show the dialog on the event dispatch thread, waiting for it if called from elsewhere
    if (SwingUtilities.isEventDispatchThread())
      r.run
    else {
      try {
        SwingUtilities.invokeAndWait(r)
      } catch {
        // This pattern catches any Throwable, so the caller gets no sign of failure beyond the log
        // entry.
        case ex @ _ =>
          error("Error while trying to show message: " + msg + " : " + ex, ex)
      }
    }
  }
}

class NarrowOptionPane(val charsPerLine: Int) extends JOptionPane {

  /**
   * JOptionPane reads this when it lays out a String message and breaks the text into lines of at
   * most this many characters.
   */
  override def getMaxCharactersPerLineCount(): Int = charsPerLine

}
