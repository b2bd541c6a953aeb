/*
 * Runs a by-name callback on every text insert, removal or attribute change, and on combo-box item
 * events. The listen helpers attach a single instance to a text field, or to both a combo box and
 * its editor.
 */
package com.alvator.v2.swing

import scala.swing.TextField
import javax.swing.event.{DocumentEvent, DocumentListener}
import javax.swing.text.JTextComponent
import scala.swing.ComboBox
import java.awt.event.{ItemEvent, ItemListener}
import com.alvator.v2.LoggingHelper

/**
 * fn is evaluated again on each event, not once at construction.
 */
class DocListener(fn: => Unit) extends DocumentListener with ItemListener {
  def changedUpdate(ev: DocumentEvent): Unit = fn

  def insertUpdate(ev: DocumentEvent): Unit = fn

  def removeUpdate(ev: DocumentEvent): Unit = fn

  def itemStateChanged(ev: ItemEvent): Unit = fn
}

object DocListener extends LoggingHelper {
  def listen(field: TextField, fn: => Unit): Unit = {
    field.peer.getDocument.addDocumentListener(new DocListener(fn))
  }

  def listen(cb: ComboBox[_], fn: => Unit): Unit = {
    val dl = new DocListener(fn)
    cb.peer.addItemListener(dl)
    // For an editable combo, typing reaches only the editor's document, so that document also gets
    // the listener. Any other editor type is logged, and only item changes fire.
    val editor = cb.peer.getEditor.getEditorComponent
    if (editor.isInstanceOf[JTextComponent])
      editor.asInstanceOf[JTextComponent].getDocument.addDocumentListener(dl)
    else {
      warn("Unknown combo box editor type: " + editor)
    }
  }
}
