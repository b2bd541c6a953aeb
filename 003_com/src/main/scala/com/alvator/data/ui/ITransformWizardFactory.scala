package com.alvator.data.ui

import com.alvator.data.Transform
import com.alvator.data2.DataSchema

/**
 * Registered with Elixir by whoever offers transform wizards.
 */
trait ITransformWizardFactory {
  /**
   * A wizard for a new transform, or for editing tf, working on the schema the transform receives.
   */
  def newWizard(schema: DataSchema, tf: Option[Transform]): ITransformWizard
}
