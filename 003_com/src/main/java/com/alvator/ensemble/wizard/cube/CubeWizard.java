package com.alvator.ensemble.wizard.cube;

import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a cube node: the row and column fields (comma lists) and titles the
 * cube builder reads.
 */
public class CubeWizard extends GOPropertyWizard<CubeGO> {
   public CubeWizard(CubeGOWrapper wrapper) {
      super("CubeWizard.Title", wrapper.getGO(),
            new String[] { "Cube_Row", "Cube_RowTitle", "Cube_Column", "Cube_ColumnTitle" }, null);
   }
}
