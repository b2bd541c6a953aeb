package com.alvator.ensemble.wizard.cube;

import com.alvator.canvas.corego.Diagram;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.canvas.DimensionNode;
import com.alvator.ensemble.canvas.MeasureNode;
import com.alvator.ensemble.canvas.SortNode;
import com.alvator.ensemble.wizard.GOPropertyWizard;
import com.alvator.ensemble.wizard.NodeRowsPage;

/**
 * The property wizard of a cube node: the row and column fields (comma lists), their '#' lists of
 * sort, grouping and totals settings, and the titles the cube builder reads; then its measures (an
 * input column, the function and the title pattern) and its dimensions (a name and the path of
 * its levels' columns, "a/b"), which the rows and columns may name.
 */
public class CubeWizard extends GOPropertyWizard<CubeGO> {
   public CubeWizard(CubeGOWrapper wrapper) {
      super("CubeWizard.Title", wrapper.getGO(), KEYS, null,
            new NodeRowsPage("CubeMeasures", "CubeDimensions", new String[] { "TableModel.Column", "TableModel.Function", "TableModel.Title" },
                  new Object[][] { NodeRowsPage.columns(wrapper.getGO().getDataSchema()), FUNCTIONS, null }),
            new NodeRowsPage("CubeDimensions", null, new String[] { "TableModel.Name", "TableModel.Path" }, new Object[][] { null, null }));
      for (int i = 0; i < m_GO.getMeasureCount(); i++)
         {
         MeasureNode m = m_GO.getMeasure(i);
         m_Rows[0].addRow(m.getName(), m.getFunction(), m.getPattern() == null ? "" : m.getPattern());
         }
      for (int i = 0; i < m_GO.getDimensionCount(); i++)
         {
         DimensionNode d = m_GO.getDimension(i);
         m_Rows[1].addRow(d.getName(), path(d.getPath()), d);
         }
   }

   /** The levels' columns as a path "a/b", the form DimensionNode reads. */
   private static String path(SortNode[] levels) {
      StringBuilder sb = new StringBuilder();
      for (SortNode level : levels)
         sb.append(sb.length() > 0 ? "/" : "").append(level.getName());
      return sb.toString();
   }

   private static final String[] FUNCTIONS = { "Sum", "Count", "Average", "Min", "Max", "First", "Median", "StandardDeviation",
         "Variance" };

   private static final String[] KEYS = { "Cube_Row", "Cube_Row_Sort", "Cube_Row_GroupOn", "Cube_Row_GroupData",
         "Cube_Row_ShowTotals", "Cube_RowTitle", "Cube_Column", "Cube_Column_Sort", "Cube_Column_GroupOn",
         "Cube_Column_GroupData", "Cube_Column_ShowTotals", "Cube_ColumnTitle" };

   /**
    * The cube's columns follow from its data: the schema of the cube rebuilt with the new settings
    * is kept on the node (CubeGO.getSchema), for the flows and nodes after it.
    */
   public boolean performFinish() {
      super.performFinish();
      m_GO.removeAllMeasures();
      for (Object[] row : m_Rows[0].getRows())
         m_GO.addMeasure((String) row[0], (String) row[1], (String) row[2]);
      // A dimension shown from the node keeps its levels' settings while its path is unchanged;
      // a new path has a level for each column, as DimensionNode reads one.
      m_GO.removeAllDimensions();
      for (Object[] row : m_Rows[1].getRows())
         {
         DimensionNode d = row.length > 2 ? (DimensionNode) row[2] : null;
         if (d == null || !row[1].equals(path(d.getPath())))
            {
            d = new DimensionNode();
            d.setProperty("Path", (String) row[1]);
            }
         SortNode[] levels = d.getPath();
         for (int i = 0; i < levels.length; i++)
            levels[i] = new SortNode(levels[i]);
         m_GO.addDimension((String) row[0], levels);
         }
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
