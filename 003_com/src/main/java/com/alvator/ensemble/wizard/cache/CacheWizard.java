package com.alvator.ensemble.wizard.cache;

import com.alvator.ensemble.canvas.CacheGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a CacheGO: name, colour and the user properties its builder reads.
 */
public class CacheWizard extends GOPropertyWizard<CacheGO> {
   public CacheWizard(CacheGO go) {
      super("CacheWizard.Title", go, new String[] { "Cache_Filename", "Cache_Expiry", "Cache_Mode" }, null);
   }
}
