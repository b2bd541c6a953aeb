package com.alvator.ensemble.wizard.result;

import com.alvator.ensemble.canvas.ResultGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a ResultGO: name, colour and the user properties its builder reads.
 */
public class ResultWizard extends GOPropertyWizard<ResultGO> {
   public ResultWizard(ResultGO go) {
      super("ResultWizard.Title", go, new String[0], null);
   }
}
