package com.alvator.ensemble.wizard.sort;

import com.alvator.ensemble.canvas.SortGO;
import com.alvator.ensemble.canvas.SortNode;
import com.alvator.ensemble.wizard.GOPropertyWizard;
import com.alvator.ensemble.wizard.NodeRowsPage;

/**
 * The property wizard of a SortGO: name, colour, the user properties its builder reads and its
 * sort keys (SortNodes), in order: an input column and its sort order.
 */
public class SortWizard extends GOPropertyWizard<SortGO> {
   public SortWizard(SortGO go) {
      super("SortWizard.Title", go, new String[] { "Sort_Extract" }, null, new NodeRowsPage("Sort", null,
            new String[] { "TableModel.Column", "TableModel.SortOrder" },
            new Object[][] { NodeRowsPage.columns(go.getBaseSchema()), ORDERS }));
      for (int i = 0; i < go.getSortCount(); i++)
         m_Rows[0].addRow(go.getSort(i).getName(), go.getSort(i).getSortOrder(), go.getSort(i));
   }

   /**
    * A key shown from the node keeps its other settings; a new one groups on each value.
    */
   public boolean performFinish() {
      m_GO.removeAllSorts();
      for (Object[] row : m_Rows[0].getRows())
         {
         SortNode node = row.length > 2 ? new SortNode((SortNode) row[2]) : new SortNode();
         if (row.length == 2)
            node.setGroupOn("Each Value");
         node.setName((String) row[0]);
         node.setSortOrder((String) row[1]);
         m_GO.addSort(node);
         }
      return super.performFinish();
   }

   private static final String[] ORDERS = { SortNode.ASCENDING, SortNode.DESCENDING, SortNode.ASCENDING_LEXICOGRAPHIC,
         SortNode.DESCENDING_LEXICOGRAPHIC, SortNode.NONE };
}
