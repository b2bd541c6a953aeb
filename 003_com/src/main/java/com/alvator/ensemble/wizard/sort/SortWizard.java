package com.alvator.ensemble.wizard.sort;

import com.alvator.ensemble.canvas.SortGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a SortGO: name, colour and the user properties its builder reads.
 */
public class SortWizard extends GOPropertyWizard<SortGO> {
   public SortWizard(SortGO go) {
      super("SortWizard.Title", go, new String[] { "Sort_Extract" }, null);
   }
}
