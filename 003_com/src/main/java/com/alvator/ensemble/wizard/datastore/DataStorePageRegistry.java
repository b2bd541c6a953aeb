/*
 * Lists a page holder for each data store type that has a settings page. Each nested class only
 * fixes two things: the type id that TypePage uses as its page name, and the user property keys
 * the page shows as text fields, in that order. The list is built anew on every call, so each
 * caller gets its own list.
 */
package com.alvator.ensemble.wizard.datastore;

import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.ui.wizard.PageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings page of each data store type that has settings.
 */
public class DataStorePageRegistry {
   private DataStorePageRegistry() {
   }

   /**
    * Ten holders in a fixed order: CSV, Excel, XML, Text, JSON, Binary, JDBC, pool, JNDI and Java.
    * Each holder is given a page class rather than a built page.
    */
   public static Iterable<PageHolder> getPageHolders() {
      List<PageHolder> ret = new ArrayList<PageHolder>();
      ret.add(new PageHolder(CSVPage.class));
      ret.add(new PageHolder(ExcelPage.class));
      ret.add(new PageHolder(XMLPage.class));
      ret.add(new PageHolder(TextPage.class));
      ret.add(new PageHolder(JSONPage.class));
      ret.add(new PageHolder(BinaryPage.class));
      ret.add(new PageHolder(JDBCPage.class));
      ret.add(new PageHolder(PoolPage.class));
      ret.add(new PageHolder(JNDIPage.class));
      ret.add(new PageHolder(JavaPage.class));
      return ret;
   }

   public static class CSVPage extends TypePage {
      public CSVPage() {
         super(DataStore.TYPE_CSV, new String[] { "CSV_URL", "CSV_Separator", "CSV_Qualifier", "CSV_Append" });
      }
   }

   public static class ExcelPage extends TypePage {
      public ExcelPage() {
         super(DataStore.TYPE_EXCEL, new String[] { "Excel_URL", "Excel_SheetName", "Excel_FirstRowHeader", "Excel_SheetGroupLevel" });
      }
   }

   public static class XMLPage extends TypePage {
      public XMLPage() {
         super(DataStore.TYPE_XML, new String[] { "XML_URL", "XML_XSLT" });
      }
   }

   public static class TextPage extends TypePage {
      public TextPage() {
         super(DataStore.TYPE_TEXT, new String[] { "Text_Filename", "Text_Append", "Text_StartData", "Text_StartGroup",
               "Text_ProcessRecord", "Text_EndGroup", "Text_EndData" });
      }
   }

   public static class JSONPage extends TypePage {
      public JSONPage() {
         super(DataStore.TYPE_JSON, new String[] { "JSON_URL" });
      }
   }

   public static class BinaryPage extends TypePage {
      public BinaryPage() {
         super(DataStore.TYPE_BINARY, new String[] { "Binary_URL", "Binary_Compress" });
      }
   }

   public static class JDBCPage extends TypePage {
      public JDBCPage() {
         super(DataStore.TYPE_JDBC, new String[] { "JDBC_Driver", "JDBC_URL", "JDBC_User", "JDBC_Password", "JDBC_TableName",
               "JDBC_Append", "JDBC_AutoCommit", "JDBC_Exists", "JDBC_UpdateInsert", "JDBC_Dialect", "JDBC_ErrorStoreURL" });
      }
   }

   public static class PoolPage extends TypePage {
      public PoolPage() {
         // The pool, JNDI and JDBC pages share the keys from JDBC_TableName on and differ only in
         // the keys before it.
         super(DataStore.TYPE_CONNECTION_POOL, new String[] { "JDBC_FileURL", "JDBC_TableName", "JDBC_Append",
               "JDBC_Exists", "JDBC_UpdateInsert", "JDBC_Dialect", "JDBC_ErrorStoreURL" });
      }
   }

   public static class JNDIPage extends TypePage {
      public JNDIPage() {
         super(DataStore.TYPE_JDBC_JNDI, new String[] { "JDBC_ContextFactory", "JDBC_Resource", "JDBC_TableName",
               "JDBC_Append", "JDBC_Exists", "JDBC_UpdateInsert", "JDBC_Dialect", "JDBC_ErrorStoreURL" });
      }
   }

   /**
    * A store type without an entry here gets no settings page from this list.
    */
   public static class JavaPage extends TypePage {
      public JavaPage() {
         super(DataStore.TYPE_JAVA, new String[] { "Java_ClassName" });
      }
   }
}
