/*
 * Modal, resizable dialog that asks for one text value through a single text field with ok and
 * cancel buttons. The field's document drops any insertion containing a character from
 * disallowedCharacters. isValidName accepts a trimmed value only if it is non-empty and not in
 * disallowedValues, and otherwise puts the reason in the field's tooltip. checkEnabled uses that
 * check to set ok.enabled.
 */
package com.alvator.v2.swing

import swing._
import swing.BorderPanel.Position._
import swing.event.EditDone
import javax.swing.text.{AttributeSet, PlainDocument}

class PromptDialog(val parent: Window, val _title: String, val prompt: String, val initialValue: String = "", val disallowedValues: Set[String] = Set.empty, val disallowedCharacters: String = "") extends Dialog(parent) with OkCancel {

  def checkEnabled() {ok.enabled = isValidName(field.text.trim)}
  
  def errorTip(c: Component, msg: String) = {c.tooltip = msg; false}
  
  def value() = if (isOk) Some(field.text.trim) else None

  /**
   * Clearing the tooltip first lets an old error message disappear once the value becomes valid; "
   * ab " is checked as "ab".
   */
  def isValidName(n: String) = {
    field.tooltip = null
    if (n isEmpty) errorTip(field, "Value must not be empty")
    else if (disallowedValues contains n) errorTip(field, "This value is already used")
    else true
  }
  
  // prevent user from entering invalid chars
  class NameDocument extends PlainDocument {

    val invalidChars = disallowedCharacters.toArray
    
    /**
     * The whole insertion is dropped, so with '/' disallowed, pasting "a/b" inserts nothing. A
     * null string is ignored.
     */
    override def insertString(offset: Int, string: String, attributes: AttributeSet) = {
      if (string != null && isValid(string)) super.insertString(offset, string, attributes)
    }
    
    def isValid(string: String): Boolean = {
      for (c <- invalidChars) {
        if (string.indexOf(c) > -1) return false
      }
      true
    }
  }
  
  modal = true
  resizable = true
  title = _title
  
  val field = new TextField(20) {
    // The document is installed before text is set, so initialValue also passes through the
    // character filter.
    peer.setDocument(new NameDocument)
    text = initialValue
  }
  listenTo(field)
  val formPanel = new FormPanel {
    add(prompt, field)
  }
  val buttonPanel = new FlowPanel { 
    contents += ok
    contents += cancel
  }
  
  contents = new BorderPanel {
    layout(formPanel) = North
    layout(buttonPanel) = South
  }
  
  reactions += {
    // The check runs again here instead of relying on ok's enabled state, so an invalid value
    // never reaches onOk from this path.
    case d: EditDone if field == d.source => if (isValidName(field.text.trim)) onOk
  }
  
  // Sets ok's first enabled state; with the default empty initialValue it starts disabled.
  checkEnabled()
  pack()
  setLocationRelativeTo(parent)
  
  DocListener.listen(field, checkEnabled())
}
