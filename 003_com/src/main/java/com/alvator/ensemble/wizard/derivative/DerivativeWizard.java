package com.alvator.ensemble.wizard.derivative;

import com.alvator.ensemble.canvas.DerivativeGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a DerivativeGO: name, colour and the user properties its builder reads.
 */
public class DerivativeWizard extends GOPropertyWizard<DerivativeGO> {
   public DerivativeWizard(DerivativeGO go) {
      super("DerivativeWizard.Title", go, new String[] { "Derivative_JavaScript" }, null);
   }
}
