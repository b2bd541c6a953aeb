package com.alvator.ensemble.wizard.subflow;

import com.alvator.ensemble.canvas.sub.OutputGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a OutputGO: name, colour and the user properties its builder reads.
 */
public class OutputWizard extends GOPropertyWizard<OutputGO> {
   public OutputWizard(OutputGO go) {
      super("OutputWizard.Title", go, new String[0], null);
   }
}
