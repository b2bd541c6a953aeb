package com.alvator.ensemble.wizard.join;

import com.alvator.ensemble.canvas.JoinGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a JoinGO: name, colour and the user properties its builder reads.
 */
public class JoinWizard extends GOPropertyWizard<JoinGO> {
   public JoinWizard(JoinGO go) {
      super("JoinWizard.Title", go, new String[] { "Join_Crossed", "Join_ZeroSecondary", "Join_MultipleSecondary", "Join_PrimaryPrefix", "Join_SecondaryPrefix" }, new String[][] { new String[] { "Yes", "No" }, null, null, null, null });
   }
}
