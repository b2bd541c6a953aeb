package com.alvator.ensemble.wizard.concat;

import com.alvator.ensemble.canvas.ConcatGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a ConcatGO: name, colour and the user properties its builder reads.
 */
public class ConcatWizard extends GOPropertyWizard<ConcatGO> {
   public ConcatWizard(ConcatGO go) {
      super("ConcatWizard.Title", go, new String[] { "Concat_Type" }, new String[][] { { "Union", "Intersection" } });
   }
}
