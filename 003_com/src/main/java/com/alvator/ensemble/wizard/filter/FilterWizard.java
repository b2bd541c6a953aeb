package com.alvator.ensemble.wizard.filter;

import com.alvator.ensemble.canvas.FilterGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a FilterGO: name, colour and the user properties its builder reads.
 */
public class FilterWizard extends GOPropertyWizard<FilterGO> {
   public FilterWizard(FilterGO go) {
      super("FilterWizard.Title", go, new String[] { "Filter_JavaScript" }, null);
   }
}
