package com.alvator.ensemble.wizard.datastore;

import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.wizard.GOPropertyWizard;

/**
 * The property wizard of a DataStoreGO: name, colour and the user properties its builder reads.
 */
public class DataStoreWizard extends GOPropertyWizard<DataStoreGO> {
   public DataStoreWizard(DataStoreGO go) {
      super("DataStoreWizard.Title", go, new String[] { "DataStore_Type", "CSV_URL", "CSV_Separator", "CSV_Qualifier", "CSV_Append", "Excel_URL", "Excel_SheetName", "Excel_FirstRowHeader", "XML_URL", "XML_XSLT", "Text_Filename", "JSON_URL", "Binary_URL", "Binary_Compress", "JDBC_Driver", "JDBC_URL", "JDBC_User", "JDBC_Password", "JDBC_TableName", "JDBC_Append", "JDBC_AutoCommit", "Java_ClassName" }, null);
   }
}
