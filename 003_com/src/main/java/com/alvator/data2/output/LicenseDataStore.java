/*
 * Collects the value of one named column from each record, one value per line, and on endData
 * writes that text followed by its signature. startData resolves the column index, defaulting to
 * the column "Line", and starts a new buffer. processRecord appends to the buffer. endData
 * computes a signature of the whole text with LicenceBuilder and writes it Base64-encoded after
 * the text. The output goes to the constructor's writer or to a file named by the URL, and the
 * writer is closed afterwards. startData must run before processRecord.
 */
package com.alvator.data2.output;

import com.alvator.arch.licence.LicenceBuilder;
import com.alvator.arch.licence.LicenceException;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.util.base64.Base64Encoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

public class LicenseDataStore implements IDataStore2
{
   public LicenseDataStore()
   {
   }

   /**
    * endData writes to this writer and closes it.
    */
   public LicenseDataStore(Writer w) throws LicenceException
   {
      m_Writer = w;
   }

   @Override
   public <T> T getAdapter(Class<T> cls)
   {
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

   public String getURL()
   {
      return m_URL;
   }

   public void setField(String field)
   {
      m_Field = field;
   }

   public String getField()
   {
      return m_Field;
   }

   @Override
   public void startData(IDataSource src) throws DataException
   {
      DataSchema schema = src.getSchema();
      // The column is looked up by name in the source schema; a missing column stops the run
      // before anything is collected.
      m_FieldIndex = schema.getColumnIndex(m_Field);
      if (m_FieldIndex < 0)
         throw new DataException("Field " + m_Field + " not available");
      // A fresh buffer for each run, so earlier runs leave no text behind.
      m_Builder = new StringBuilder();
   }

   @Override
   public void startGroup(DataGroup group)
   {
   }

   @Override
   public boolean processRecord(DataRecord record) throws DataException
   {
      Object[] data = record.getData();
      // A null value is appended as "null". Values A then B collect as "A\nB\n".
      m_Builder.append(data[m_FieldIndex]);
      m_Builder.append('\n');
      return true;
   }

   @Override
   public void endGroup(DataGroup group)
   {
   }

   @Override
   public void endData(IDataSource src) throws DataException
   {
      // Written to the writer given to the constructor, or else to the URL; with neither, nothing.
      if (m_URL != null || m_Writer != null)
      {
         try
         {
            if (m_Writer == null)
               initWriter();
            m_Writer.append(asLicense(m_Builder.toString()));
            // The writer is closed after its one write, whether it came from the constructor or
            // from the URL.
            m_Writer.close();
         }
         catch (IOException ex)
         {
            m_Log.error("IOException in endData", ex);
            throw new DataException("IOException in endData", ex);
         }
         catch (LicenceException ex)
         {
            m_Log.error("LicenseException in endData", ex);
            throw new DataException("LicenseException in endData", ex);
         }
      }
   }

   protected void initWriter() throws DataException
   {
      // Requires a context. ".txt" is added unless the name already ends with it, so
      // "file:/lic/out" becomes "file:/lic/out.txt".
      String urlString = m_Context.substitute(m_URL);
      if (!urlString.endsWith(".txt"))
         urlString += ".txt";
      try
      {
         URL url = new URL(urlString);
         // The URL path is used without decoding, so an escape such as %20 stays literal in the
         // file name.
         File file = new File(url.getFile());

         file.getParentFile().mkdirs();
         // FileWriter uses the platform default charset.
         m_Writer = new BufferedWriter(new FileWriter(file));
      }
      catch (IOException ex)
      {
         m_Log.error("IOException in initWriter", ex);
         throw new DataException("IOException in initWriter", ex);
      }
   }

   /**
    * Signs the whole collected text, Base64-encodes the signature and splits it at newlines. Each
    * piece goes on its own line prefixed with '+'. For text "A\n" and a two-line encoding the
    * result is "A\n+<line1>\n+<line2>\n".
    */
   private static String asLicense(String actual) throws LicenceException, IOException
   {
      byte[] digest = LicenceBuilder.getSignature(actual);
      StringBuilder sb = new StringBuilder(actual);
      String[] license = Base64Encoder.encode(digest).split("\n");
      for (int i = 0; i < license.length; ++i)
      {
         sb.append('+');
         sb.append(license[i]);
         sb.append('\n');
      }
      return sb.toString();
   }

   private String m_Name;
   private DataStore m_DataStore;
   private String m_URL;
   /**
    * The column read when setField is not called.
    */
   private String m_Field = "Line";
   private int m_FieldIndex;
   private StringBuilder m_Builder;
   private Writer m_Writer;
   private PushContext m_Context;

   static final private Logger m_Log = Logger.getLogger(LicenseDataStore.class);
}
