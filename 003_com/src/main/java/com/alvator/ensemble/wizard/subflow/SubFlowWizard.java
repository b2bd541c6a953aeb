package com.alvator.ensemble.wizard.subflow;

import com.alvator.ensemble.canvas.sub.SubGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a SubGO: name, colour and the user properties its builder reads.
 */
public class SubFlowWizard extends GOPropertyWizard<SubGO> {
   public SubFlowWizard(SubGO go) {
      super("SubFlowWizard.Title", go, new String[0], null);
   }
}
