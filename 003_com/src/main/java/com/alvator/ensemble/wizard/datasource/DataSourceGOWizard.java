package com.alvator.ensemble.wizard.datasource;

import com.alvator.ensemble.canvas.DataSourceGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a DataSourceGO: name, colour and the user properties its builder reads.
 */
public class DataSourceGOWizard extends GOPropertyWizard<DataSourceGO> {
   public DataSourceGOWizard(DataSourceGO go) {
      super("DataSourceGOWizard.Title", go, new String[] { "DataSource" }, null);
   }
}
