package com.alvator.ensemble.wizard.join;

import com.alvator.ensemble.canvas.JoinGO;
import com.alvator.ensemble.canvas.JoinNode;
import com.alvator.ensemble.wizard.GOPropertyWizard;
import com.alvator.ensemble.wizard.NodeRowsPage;

/**
 * The property wizard of a JoinGO: name, colour, the user properties its builder reads and its
 * keys (JoinNodes): a column of the primary input and the secondary input's column it matches.
 */
public class JoinWizard extends GOPropertyWizard<JoinGO> {
   public JoinWizard(JoinGO go) {
      super("JoinWizard.Title", go, new String[] { "Join_Crossed", "Join_ZeroSecondary", "Join_MultipleSecondary", "Join_PrimaryPrefix", "Join_SecondaryPrefix" }, new String[][] { new String[] { "Yes", "No" }, null, null, null, null },
            new NodeRowsPage("Join", null, new String[] { "TableModel.Primary", "TableModel.Secondary" },
                  new Object[][] { NodeRowsPage.columns(go.getPrimarySchema()), NodeRowsPage.columns(go.getSecondarySchema()) }));
      for (int i = 0; i < go.getJoinCount(); i++)
         {
         JoinNode node = go.getJoin(i);
         m_Rows[0].addRow(node.getPrimary(), node.getSecondary());
         }
   }

   public boolean performFinish() {
      m_GO.removeAllJoins();
      for (Object[] row : m_Rows[0].getRows())
         m_GO.addJoin((String) row[1], (String) row[0]);
      return super.performFinish();
   }
}
