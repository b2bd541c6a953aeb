/*
 * Writes the records of a push data source as a JSON array with one object per record, keyed by
 * column name. startData opens the output and writes "[". The output is the writer given to a
 * constructor, or one opened from the URL after context substitution; "repository:" URLs are
 * opened through the repository under a file lock. processRecord appends one object per record up
 * to the row limit. endData writes "]", closes the writer and releases any lock. Calls must run
 * startData, then processRecord any number of times, then endData.
 */
package com.alvator.data2.output;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.ui.SwingUtil;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.log4j.Logger;

public class JSONDataStore implements IDataStore2
{
   /**
    * With no writer, startData opens one from the URL, so setURL and setContext must be called
    * first.
    */
   public JSONDataStore()
   {
   }

   public JSONDataStore(OutputStream os) throws IOException
   {
      // Bytes written to the stream are UTF-8 encoded.
      m_Writer = new OutputStreamWriter(os, "UTF-8");
   }

   public JSONDataStore(Writer w)
   {
      m_Writer = w;
   }

   @Override
   public <T> T getAdapter(Class<T> cls)
   {
      // Only IDataSource is supported; any other class gives null.
      if (cls == IDataSource.class)
         return cls.cast(new DSWrapper(this));
      return null;
   }

   @Override
   public void setContext(PushContext cxt)
   {
      m_Context = cxt;
   }

   @Override
   public String getName()
   {
      return m_Name;
   }

   @Override
   public void setName(String name)
   {
      m_Name = name;
   }

   @Override
   public DataStore getDataStore()
   {
      return m_DataStore;
   }

   @Override
   public void setDataStore(DataStore store)
   {
      m_DataStore = store;
   }

   public void setMaxRows(int maxRows)
   {
      m_MaxRows = maxRows;
   }

   public int getMaxRows()
   {
      return m_MaxRows;
   }

   public void setKeepRowCount(boolean b)
   {
      m_KeepRowCount = b;
   }

   public boolean isKeepRowCount()
   {
      return m_KeepRowCount;
   }

   @Override
   public List<Parameter> getParameters()
   {
      ArgumentMap map = new ArgumentMap();
      map.extractParameters(m_URL);
      return map.getParameters();
   }

   public void setURL(String url)
   {
      m_URL = url;
   }

   @Override
   public void startData(IDataSource src) throws DataException
   {
      // The row count restarts on each run, so the row limit applies per run.
      m_Rows = 0;
      try
      {
         // endData sets the writer to null, so a second run on the same instance opens its output
         // from the URL.
         if (m_Writer == null)
            initWriter();
         m_Writer.append("[");
      }
      catch (IOException ex)
      {
         throw new DataException("Error in startData: " + ex, ex);
      }
   }

   @Override
   public void startGroup(DataGroup group)
   {
      // not implemented
   }

   @Override
   public boolean processRecord(DataRecord record)
   {
      // Past max-rows (when not negative) records are skipped; keep-row-count goes on counting.
      if (m_MaxRows >= 0 && m_Rows >= m_MaxRows)
         return m_KeepRowCount;
      // The count rises before writing, so the first written record sees 1 and gets no leading
      // comma.
      m_Rows += 1;
      try
      {
         // For three records the output is "[\n{ ... },\n{ ... },\n{ ... }\n]\n".
         if (m_Rows == 1)
            m_Writer.append("\n{ ");
         else
            m_Writer.append(",\n{ ");

         DataSchema schema = record.getSchema();
         int colCount = schema.getColumnCount();
         for (int i = 0; i < colCount; ++i)
         {
            String name = schema.getColumnName(i);

            String data = getData(record, i);

            if (i > 0)
               m_Writer.append(", ");
            // String.valueOf turns a null column name into the key "null".
            m_Writer.append('"').append(escape(String.valueOf(name))).append('"');
            m_Writer.append(": ");
            m_Writer.append(data);
         }
         m_Writer.append(" }");

         // Returning false asks the source to stop once the context is aborted; with no context
         // the run always continues.
         return m_Context != null ? !m_Context.isAborted() : true;
      }
      catch (Exception ex)
      {
         // processRecord declares no checked exception here, so write failures are rethrown
         // unchecked.
         throw new RuntimeException("Error in processRecord: " + ex, ex);
      }
   }

   @Override
   public void endGroup(DataGroup group)
   {
      // not implemented
   }

   @Override
   public void endData(IDataSource src) throws DataException
   {
      try
      {
         // With no records the whole output is "[\n]\n".
         m_Writer.append("\n]\n");
      }
      catch (IOException ex)
      {
         throw new DataException("Error in endData: " + ex, ex);
      }

      Runnable runnable = new Runnable()
      {
         @Override
         public void run()
         {
            closeOutput();
         }
      };

      // Closing takes the same SwingUtil.invokeAndWait path as repository opening when a
      // RepositoryExplorer is registered.
      if (isRepositoryExplorer)
         SwingUtil.invokeAndWait(runnable);
      else
         runnable.run();
   }

   private void closeOutput()
   {
      // The writer is closed before the lock is released, so the file stays locked until its
      // content is complete.
      FileUtil.close(m_Writer);
      m_Writer = null;
      if (m_FileLock != null)
      {
         m_FileLock.releaseLock();
         m_FileLock = null;
      }
   }

   /**
    * Formats one cell with the schema's formatter. A null formatted value becomes JSON null. Types
    * outside the quoted list are written raw, so a formatted number 42 appears as 42.
    */
   private String getData(DataRecord dr, int idx) throws IOException
   {
      DataSchema schema = dr.getSchema();
      Object data = dr.getData(idx);

      DataType dt = schema.getColumnType(idx);
      String value = schema.format(dt, data);
      if (value == null)
         return "null";
      // these column types are written as quoted strings
      switch (dt.getTypeId())
      {
         case DataType.STRING_ID:
            return "\"" + escape(value) + "\"";
         case DataType.DATE_ID:
            return "\"" + escape(value) + "\"";
         case DataType.TIME_ID:
            return "\"" + escape(value) + "\"";
         case DataType.TIMESTAMP_ID:
            return "\"" + escape(value) + "\"";
      }
      return value;
   }

   private static String escape(String s)
   {
      StringBuilder sb = new StringBuilder(s.length() + 8);
      for (int i = 0; i < s.length(); ++i)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '"':
               sb.append("\\\"");
               break;
            case '\\':
               sb.append("\\\\");
               break;
            case '\n':
               sb.append("\\n");
               break;
            case '\r':
               sb.append("\\r");
               break;
            case '\t':
               sb.append("\\t");
               break;
            default:
               if (c < 0x20 || c == '\u2028' || c == '\u2029')
                  sb.append(String.format("\\u%04x", (int) c));
               else
                  sb.append(c);
         }
      }
      return sb.toString();
   }

   private void initWriter() throws IOException
   {
      // Requires a context; placeholders in the URL are substituted before it is used.
      String jsonURL = m_Context.substitute(m_URL);
      // The extension is added only when there is no dot anywhere, so "file:/out/report" becomes
      // "file:/out/report.json", while "file:/out.d/report" is left as it is.
      if (jsonURL.indexOf('.') < 0)
         jsonURL += ".json";
      if (jsonURL.startsWith("repository:"))
      {
         // Drops the 11-character "repository:" prefix, leaving the repository path.
         final String repxmlURL = jsonURL.substring(11);
         final Repository r = Elixir.get(Repository.class);
         // The array lets the runnable hand an IOException back to this thread, where it is
         // rethrown.
         final IOException[] exArray = { null };

         Runnable runnable = new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  // Opens the existing repository file or creates it.
                  m_FileObject = r.getFile(repxmlURL);
                  if (m_FileObject == null)
                     m_FileObject = r.createData(repxmlURL);
                  m_FileLock = m_FileObject.lock();
                  OutputStream os;
                  try
                  {
                     os = m_FileObject.getOutputStream(m_FileLock);
                  }
                  catch (IOException ex)
                  {
                     // Releases the lock before rethrowing, so a failed open does not leave the
                     // file locked.
                     m_FileLock.releaseLock();
                     m_FileLock = null;
                     throw ex;
                  }
                  m_Writer = new OutputStreamWriter(os, "UTF-8");
               }
               catch (IOException ex)
               {
                  exArray[0] = ex;
               }
            }
         };

         if (isRepositoryExplorer)
            SwingUtil.invokeAndWait(runnable);
         else
            runnable.run();

         if (exArray[0] != null)
            throw exArray[0];
      }
      else
      {
         // '+' is turned into %2B before decoding so a literal plus survives; "a+b%20c" becomes
         // "a+b c" rather than "a b c".
         File jsonFile = new File(URLDecoder.decode(new URL(jsonURL).getFile().replace("+", "%2B"), "UTF-8"));
         // Creates any missing parent directories before the file is opened.
         jsonFile.getAbsoluteFile().getParentFile().mkdirs();

         OutputStream os = new FileOutputStream(jsonFile);
         m_Writer = new OutputStreamWriter(os, "UTF-8");
      }
   }

   private PushContext m_Context;
   private String m_Name;
   private DataStore m_DataStore;
   private String m_URL;
   /**
    * Negative means no row limit.
    */
   private int m_MaxRows = -1;
   private int m_Rows;
   private boolean m_KeepRowCount;
   private Writer m_Writer;
   private FileObject m_FileObject;
   private FileLock m_FileLock;

   /**
    * Evaluated once when the class loads.
    */
   static final boolean isRepositoryExplorer = Elixir.get(RepositoryExplorer.class) != null;

   static final private Logger m_Log = Logger.getLogger(JSONDataStore.class);
}
