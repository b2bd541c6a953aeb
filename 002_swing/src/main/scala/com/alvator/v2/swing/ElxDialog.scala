package com.alvator.v2.swing

import scala.swing._

/**
 * Base class for all application dialog boxes.
 *
 * @param owner The owner of this dialog box.
 *
 */
class ElxDialog(override val owner: Window) extends Dialog(owner)
