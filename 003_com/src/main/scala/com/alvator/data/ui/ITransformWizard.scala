/*
 * Wizard interface that may produce a Transform and reports finishing.
 */
package com.alvator.data.ui

import com.alvator.data.Transform
import com.alvator.ui.wizard.IWizard

trait ITransformWizard extends IWizard {

  def getTransform(): Option[Transform]

  def isFinished(): Boolean
}
