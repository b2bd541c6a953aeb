package com.alvator.ensemble.wizard.cube;

import com.alvator.canvas.corego.Diagram;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a cube node: the row and column fields (comma lists), their '#' lists of
 * sort, grouping and totals settings, and the titles the cube builder reads.
 */
public class CubeWizard extends GOPropertyWizard<CubeGO> {
   public CubeWizard(CubeGOWrapper wrapper) {
      super("CubeWizard.Title", wrapper.getGO(), KEYS, null);
   }

   private static final String[] KEYS = { "Cube_Row", "Cube_Row_Sort", "Cube_Row_GroupOn", "Cube_Row_GroupData",
         "Cube_Row_ShowTotals", "Cube_RowTitle", "Cube_Column", "Cube_Column_Sort", "Cube_Column_GroupOn",
         "Cube_Column_GroupData", "Cube_Column_ShowTotals", "Cube_ColumnTitle" };

   /**
    * The cube's columns follow from its data: the schema of the cube rebuilt with the new settings
    * is kept on the node (CubeGO.getSchema), for the flows and nodes after it.
    */
   public boolean performFinish() {
      super.performFinish();
      // A setting left empty stays unset, so the builder takes its default (Ascending, Each Value,
      // totals shown, the default titles); the row and column lists are always written.
      for (String key : KEYS)
         if (!key.equals("Cube_Row") && !key.equals("Cube_Column") && "".equals(m_GO.getUserProperty(key)))
            m_GO.removeUserProperty(key);
      Diagram d = m_GO.getDiagram();
      CompositeDataSource csrc = d instanceof CompositeDiagram ? ((CompositeDiagram) d).getDataSource() : null;
      if (csrc != null)
         {
         m_GO.setCachedSchema(null);
         csrc.rebuildFromDiagram(m_GO);
         IDataSource src = csrc.getDataSource(m_GO);
         if (src != null)
            m_GO.setCachedSchema(src.getSchema());
         }
      return true;
   }
}
