package com.alvator.ensemble.wizard.derivative;

import com.alvator.data2.DataType;
import com.alvator.ensemble.canvas.DerivativeGO;
import com.alvator.ensemble.canvas.DerivedNode;
import com.alvator.ensemble.wizard.GOPropertyWizard;
import com.alvator.ensemble.wizard.NodeRowsPage;

/**
 * The property wizard of a DerivativeGO: name, colour, the user properties its builder reads and
 * its derived columns: name, type and the JavaScript expression of the value.
 */
public class DerivativeWizard extends GOPropertyWizard<DerivativeGO> {
   public DerivativeWizard(DerivativeGO go) {
      super("DerivativeWizard.Title", go, new String[] { "Derivative_JavaScript" }, null, new NodeRowsPage("Derivative", null,
            new String[] { "TableModel.Name", "TableModel.Type", "TableModel.Expression" }, new Object[][] { null, DataType.TYPES, null }));
      for (int i = 0; i < go.getDerivativeCount(); i++)
         {
         DerivedNode node = go.getDerivative(i);
         m_Rows[0].addRow(node.getName(), node.getType(), node.getValue(), node);
         }
   }

   /**
    * A column shown from the node keeps its attributes.
    */
   public boolean performFinish() {
      m_GO.removeAllDerivatives();
      for (Object[] row : m_Rows[0].getRows())
         m_GO.addDerivative((String) row[0], (DataType) row[1], (String) row[2], row.length > 3 ? ((DerivedNode) row[3]).getAttributes() : null);
      return super.performFinish();
   }
}
