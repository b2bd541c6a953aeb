/*
 * Wraps by-name blocks as Swing listeners or event-dispatch-thread tasks, and selects the Nimbus
 * look and feel when it is installed.
 */
package com.alvator.v2.swing

import com.alvator.v2._
import java.awt.event.{ActionEvent, ActionListener}
import javax.swing.{SwingUtilities, UIManager}

object SwingHelper extends LoggingHelper {

  // Switches to Nimbus unless a default look and feel is configured via system property
  def enableNimbus(): Unit =
    if (java.lang.System.getProperty("swing.defaultlaf") == null)
      UIManager.getInstalledLookAndFeels find { i => i.getName == "Nimbus" } match {
        // A failure is only logged as a warning, leaving the current look and feel in place.
        case Some(i) => try UIManager.setLookAndFeel(i.getClassName)
                        catch { case x: Throwable => warn(s"Unable to set Nimbus look and feel: $x") }
        case None =>
      }

  def action(code: => Unit): ActionListener =
    new ActionListener {
      // The block is re-evaluated on every event, and the event itself is ignored.
      def actionPerformed(ev: ActionEvent): Unit = code
    }

  def runAsync(code: => Unit): Unit =
    // Returns at once; the block runs later on the event dispatch thread.
    SwingUtilities.invokeLater(
      new Runnable {
        def run(): Unit = code
      })

  def runSync(code: => Unit): Unit =
    // Blocks the caller until the block finishes; Swing throws an Error if this is called from the
    // event dispatch thread.
    SwingUtilities.invokeAndWait(
      new Runnable {
        def run(): Unit = code
      })
}
