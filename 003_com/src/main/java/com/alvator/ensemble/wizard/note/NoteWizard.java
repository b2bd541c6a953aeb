package com.alvator.ensemble.wizard.note;

import com.alvator.ensemble.canvas.NoteGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a NoteGO: name, colour and the user properties its builder reads.
 */
public class NoteWizard extends GOPropertyWizard<NoteGO> {
   public NoteWizard(NoteGO go) {
      super("NoteWizard.Title", go, new String[0], null);
   }
}
