package com.alvator.v2.swing

import javax.swing.event._
import scala.swing._
import scala.swing.event._

/**
 * Utility trait to monitor document state changes in document-based components
 * like <code>TextArea</code> and <code>TextField</code>.
 *
 */
trait DocumentMonitor extends DocumentListener {
  // Mixing in requires a TextComponent. The listener is added during construction to the document
  // present then, so a document set later sends no DocumentChanged events. All three callbacks
  // publish the same event and drop the DocumentEvent.
  this: TextComponent =>

  /**
   * Register this object as a document listener.
   */
  peer.getDocument().addDocumentListener(this)

  /**
   * Handle the <code>DocumentListener.changedUpdate(DocumentEvent)</code> event.
   */
  def changedUpdate(ev: DocumentEvent) = publish(DocumentChanged(this))

  /**
   * Handle the <code>DocumentListener.insertUpdate(DocumentEvent)</code> event.
   */
  def insertUpdate(ev: DocumentEvent) = publish(DocumentChanged(this))

  /**
   * Handle the <code>DocumentListener.removeUpdate(DocumentEvent)</code> event.
   */
  def removeUpdate(ev: DocumentEvent) = publish(DocumentChanged(this))

  /**
   * Test if the document is empty.
   * @return true if the document is empty, false otherwise.
   */
  def isEmpty() = text.trim.length == 0

  /**
   * Test if the document is not empty.
   * @return true if the document is not empty, false otherwise.
   */
  def notEmpty() = text.trim.length > 0
}

/**
 * A `Document` has changed.
 */
case class DocumentChanged(component: TextComponent) extends Event
