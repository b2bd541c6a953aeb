package com.alvator.ensemble.wizard.subflow;

import com.alvator.ensemble.canvas.sub.InputGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a InputGO: name, colour and the user properties its builder reads.
 */
public class InputWizard extends GOPropertyWizard<InputGO> {
   public InputWizard(InputGO go) {
      super("InputWizard.Title", go, new String[0], null);
   }
}
