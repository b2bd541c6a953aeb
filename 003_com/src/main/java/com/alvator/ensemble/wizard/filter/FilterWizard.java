package com.alvator.ensemble.wizard.filter;

import com.alvator.data2.datasource.filter.When;
import com.alvator.ensemble.canvas.FilterGO;
import com.alvator.ensemble.canvas.FilterNode;
import com.alvator.ensemble.wizard.GOPropertyWizard;
import com.alvator.ensemble.wizard.NodeRowsPage;

/**
 * The property wizard of a FilterGO: name, colour, the user properties its builder reads and its
 * conditions (FilterNodes): the AND set (0 to 2; the sets are ORed), an input column, the
 * condition (a "Not" one negates it) and its value.
 */
public class FilterWizard extends GOPropertyWizard<FilterGO> {
   public FilterWizard(FilterGO go) {
      super("FilterWizard.Title", go, new String[] { "Filter_JavaScript" }, null, new NodeRowsPage("Filter", null,
            new String[] { "TableModel.Set", "TableModel.Column", "TableModel.Condition", "TableModel.Value" },
            new Object[][] { SETS, NodeRowsPage.columns(go.getSchema()), When.getAll(), null }));
      for (int i = 0; i < go.getFilterCount(); i++)
         {
         FilterNode node = go.getFilter(i);
         m_Rows[0].addRow(String.valueOf(node.getSetId()), node.getName(), node.getWhen(), node.getValue());
         }
   }

   public boolean performFinish() {
      m_GO.removeAllFilters();
      for (Object[] row : m_Rows[0].getRows())
         m_GO.addFilter(Integer.parseInt((String) row[0]), (String) row[1], (When) row[2], (String) row[3]);
      return super.performFinish();
   }

   private static final String[] SETS = { "0", "1", "2" };
}
