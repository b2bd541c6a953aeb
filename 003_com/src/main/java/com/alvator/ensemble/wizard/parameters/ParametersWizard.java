package com.alvator.ensemble.wizard.parameters;

import com.alvator.ensemble.canvas.ParametersGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a ParametersGO: name, colour and the user properties its builder reads.
 */
public class ParametersWizard extends GOPropertyWizard<ParametersGO> {
   public ParametersWizard(ParametersGO go) {
      super("ParametersWizard.Title", go, new String[] { "Parameter_Iterate" }, new String[][] { new String[] { "Yes", "No" } });
   }
}
