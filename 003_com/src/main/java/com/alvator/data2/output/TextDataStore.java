/*
 * Writes text templates to a file or repository file, one template for each push event: start and
 * end of data, start and end of group, and each record. startData opens the writer, optionally
 * appending, and builds a RecordScope from the source schema. Each event substitutes its template
 * through the context while that scope is pushed on the JavaScript engine, then converts newlines
 * to the platform separator. endData writes its template, closes the writer, releases any lock and
 * reports write errors. Calls must start with startData and end with endData.
 */
package com.alvator.data2.output;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.RecordScope;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.js.JavaScriptEngine;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.log4j.Logger;

public class TextDataStore implements IDataStore2
{
   @Override
   public <T> T getAdapter(Class<T> cls)
   {
      if (cls == IDataSource.class)
         return cls.cast(new DSWrapper(this));
      return null;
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
   public void setContext(PushContext cxt)
   {
      m_Context = cxt;
   }

   /**
    * The parameters of the filename and the five scripts.
    */
   @Override
   public List<Parameter> getParameters()
   {
      ArgumentMap map = new ArgumentMap();
      map.extractParameters(m_Filename);
      map.extractParameters(m_StartData.code);
      map.extractParameters(m_StartGroup.code);
      map.extractParameters(m_Record.code);
      map.extractParameters(m_EndGroup.code);
      map.extractParameters(m_EndData.code);

      return map.getParameters();
   }

   public void setFilename(String s)
   {
      m_Filename = s;
   }

   public void setAppend(boolean b)
   {
      m_Append = b;
   }

   /**
    * Each setter replaces the template for its event; a template's placeholders are substituted
    * each time its event fires.
    */
   public void setStartData(String s)
   {
      m_StartData = new Script("startData", s);
   }

   public void setStartGroup(String s)
   {
      m_StartGroup = new Script("startGroup", s);
   }

   public void setProcessRecord(String s)
   {
      m_Record = new Script("processRecord", s);
   }

   public void setEndGroup(String s)
   {
      m_EndGroup = new Script("endGroup", s);
   }

   public void setEndData(String s)
   {
      m_EndData = new Script("endData", s);
   }

   @Override
   public void startData(IDataSource src) throws DataException
   {
      // Requires a context and a filename. ".txt" is added only when the name has no dot anywhere.
      String urlString = m_Context.substitute(m_Filename);
      if (urlString.indexOf('.') < 0)
         urlString += ".txt";

      try
      {
         if (urlString.startsWith("repository:"))
         {
            // Drops the 11-character "repository:" prefix, leaving the repository path.
            urlString = urlString.substring(11);
            Repository r = Elixir.get(Repository.class);
            m_FileObject = r.getFile(urlString);
            if (m_FileObject == null)
               m_FileObject = r.createData(urlString);
            m_FileLock = m_FileObject.lock();
            OutputStream os;
            try
            {
               // The append flag reaches the repository stream, so existing content can be kept.
               os = m_FileObject.getOutputStream(m_FileLock, m_Append);
            }
            catch (IOException ex)
            {
               // Releases the lock before rethrowing, so a failed open does not leave the file
               // locked.
               m_FileLock.releaseLock();
               m_FileLock = null;
               throw ex;
            }
            // No charset is given, so the platform default is used.
            m_Writer = new PrintWriter(new OutputStreamWriter(os));
         }
         else
         {
            URL url = new URL(urlString);
            // '+' is turned into %2B so a literal plus survives URL decoding.
            File txtFile = new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
            // Parent directories are not created here, so a missing directory makes the open fail
            // with a DataException.
            m_Writer = new PrintWriter(new FileWriter(txtFile, m_Append));
         }
      }
      catch (IOException ex)
      {
         throw new DataException("Error opening url \"" + urlString + "\" : " + ex, ex);
      }

      // The scope is built after the writer opens and before the startData template, which already
      // runs with it.
      m_Scope = new RecordScope(src.getSchema());
      m_Scope.setContext(m_Context);
      process(m_StartData);

   }

   @Override
   public void startGroup(DataGroup group) throws DataException
   {
      process(m_StartGroup);
   }

   @Override
   public boolean processRecord(DataRecord record) throws DataException
   {
      // Loads the current record into the scope before its template is processed.
      m_Scope.setData(record.getData());
      process(m_Record);
      // Returning false asks the source to stop once the context is aborted; with no context the
      // run always continues.
      return m_Context != null ? !m_Context.isAborted() : true;
   }

   @Override
   public void endGroup(DataGroup group) throws DataException
   {
      process(m_EndGroup);
   }

   @Override
   public void endData(IDataSource src) throws DataException
   {
      try
      {
         // The finally block closes the writer and releases the lock even when the endData
         // template fails.
         process(m_EndData);
      }
      finally
      {
         m_Writer.close();

         if (m_FileLock != null)
            m_FileLock.releaseLock();
      }
      // PrintWriter does not throw IOExceptions, so failed writes show up only through checkError,
      // which is turned into a DataException here.
      if (m_Writer.checkError())
         throw new DataException("Error writing text output", new IOException("Write failed"));
   }

   /**
    * Pushes the record scope, substitutes the template through the context and converts newlines.
    * With separator "\r\n", "a\nb" is written as "a\r\nb". The scope is popped in finally so the
    * engine's scope stack stays balanced when substitution throws.
    */
   protected void process(Script s) throws DataException
   {
      JavaScriptEngine e = JavaScriptEngine.getInstance();
      e.pushScope(m_Scope);
      try
      {
         String text = m_Context.substitute(s.code);
         text = StringUtil.findAndReplace(text, "\n", m_LineSeparator);
         m_Writer.print(text);
      }
      finally
      {
         e.popScope();
      }
   }

   private String m_Name;
   private DataStore m_DataStore;
   private PushContext m_Context;
   private boolean m_Append;
   /**
    * Read once per instance from the system property.
    */
   private String m_LineSeparator = System.getProperty("line.separator");

   private PrintWriter m_Writer;
   private FileObject m_FileObject;
   private FileLock m_FileLock;

   private RecordScope m_Scope;
   private String m_Filename;
   // An unset template writes nothing.
   private Script m_StartData = new Script("startData", "");
   private Script m_StartGroup = new Script("startGroup", "");
   private Script m_Record = new Script("processRecord", "");
   private Script m_EndGroup = new Script("endGroup", "");
   private Script m_EndData = new Script("endData", "");

   /**
    * Pairs an event name with its template text.
    */
   private class Script
   {
      public Script(String s, String c)
      {
         src = s;
         code = c;
      }

      public String src;
      public String code;
   }

   static final Logger m_Log = Logger.getLogger(TextDataStore.class);
}
