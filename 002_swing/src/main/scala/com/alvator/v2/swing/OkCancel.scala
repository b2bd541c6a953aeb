package com.alvator.v2.swing

import scala.swing.{Button, Dialog}

/**
 * OK and Cancel buttons for a dialog: either closes it, and isOk tells which one did.
 */
trait OkCancel { self: Dialog =>
  private var _ok = false

  def isOk: Boolean = _ok

  val ok = Button("OK") { onOk() }
  val cancel = Button("Cancel") { onCancel() }

  def onOk(): Unit = { _ok = true; close() }

  def onCancel(): Unit = { _ok = false; close() }
}
