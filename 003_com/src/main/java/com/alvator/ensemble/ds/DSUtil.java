/*
 * Reads and writes data source definitions as XML files in the repository, and feeds composite
 * data into data stores. Saving turns a source into an element through DataSourceDefinition and
 * writes it under a file lock. The element is written either pretty-printed or gzipped,
 * Base64-encoded and wrapped in an encrypted-datasource element. The saved source is then recorded
 * on the file's "DataSource" attribute. Loading treats that attribute as a cache: it re-reads the
 * file when the cached source is stale, and returns a clone of any cached source that is not a
 * RawDataSource. A per-thread set of paths being loaded makes a file that loads itself fail with
 * an error.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import com.alvator.arch.RemoteMarker;
import com.alvator.arch.ServerMarker;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.RawDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeScope;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreRegistry;
import com.alvator.data2.output.IDataStore;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import com.alvator.js.JavaScriptEngine;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.util.base64.Base64Decoder;
import com.alvator.util.base64.Base64Encoder;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DSUtil
{
   /**
    * Renames first, so the write goes to the file whose base name matches the source name. The
    * ISecurity adapter's encryption flag picks the format. The source is linked to fo last, so its
    * cache adapter points at the file as it is after any rename.
    */
   public static void save(FileObject fo, IDataSource src)
      throws IOException
   {
      renameIfNecessary(fo, src);

      ISecurity sec = src.getAdapter(ISecurity.class);
      if (sec != null && sec.isEncrypted())
         saveEncrypted(fo, src);
      else
         saveUnencrypted(fo, src);

      setFileObject(src, fo);
   }

   public static boolean isRemote()
   {
      // True only when a RemoteMarker has been registered with Elixir.
      return Elixir.get(RemoteMarker.class) != null;
   }

   private static void saveUnencrypted(FileObject fo, IDataSource src)
      throws IOException
   {
      m_Log.info("save " + fo.getName());

      FileLock lock = null;
      // The lock is held across the write and the cache update, and it is released in finally even
      // when output fails; an IOException is logged and rethrown to the caller.
      try
      {
         lock = fo.lock();
         OutputStream os = fo.getOutputStream(lock);
         Element e = DataSourceDefinition.save(src);
         // With an empty path, a security element not marked encrypted has its name cleared, and
         // an encrypted one that has no name keeps a blank one.
         updateSecurityPath(e, "");
         XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
         try
         {
            out.output(new Document(e), os);
         }
         finally
         {
            os.close();
         }
         // Caching the saved source on the file lets a later load reuse it without re-reading, and
         // the cleared dirty flag marks it as matching what is on disk.
         fo.setAttribute("DataSource", src);
         IDirtyState state = src.getAdapter(IDirtyState.class);
         state.setDirty(false);
      }
      catch (IOException ex)
      {
         m_Log.error("Can't save " + fo.getName() + " : " + ex, ex);
         throw ex;
      }
      finally
      {
         if (lock != null)
            lock.releaseLock();
      }
   }
   
   /**
    * Keeps the security element's name only for encrypted sources. With encrypted="Yes", a missing
    * or empty name is filled from dsPath and an existing name is kept; any other value clears the
    * name. With no security child nothing changes. Example: encrypted="Yes", name="",
    * dsPath="/a/b.ds" gives name="/a/b.ds".
    */
   public static void updateSecurityPath(Element parent, String dsPath)
   {
      Element e = parent.getChild("security", DataSourceDefinition.NS_DATASOURCE);
      if (e != null)
      {
         assert (dsPath != null);
         String encrypted = e.getAttributeValue("encrypted");
         if ("Yes".equals(encrypted))
         {
            String originalPath = e.getAttributeValue("name");
            if (StringUtil.isEmpty(originalPath))
            {
               e.setAttribute("name", dsPath);
            }
         }
         else
         {
            e.setAttribute("name", "");
         }
      }
   }

   private static void saveEncrypted(FileObject fo, IDataSource src)
      throws IOException
   {
      m_Log.info("save encrypted " + fo.getName());

      // The encrypted payload is built before the lock is taken, so only the final write happens
      // under the lock.
      Element e = DataSourceDefinition.save(src);
      // Stamps the file path into an encrypted security element that has no name yet.
      updateSecurityPath(e, fo.getPath());
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream zos = new GZIPOutputStream(baos);
      // Uses a compact, non-pretty outputter. decryptIfNecessary reverses the gzip and Base64
      // steps and accepts only version "1".
      XMLOutputter out = new XMLOutputter();
      out.output(new Document(e), zos);
      // Closing the gzip stream writes the end of the archive; baos must not be read before this,
      // or the archive would be truncated.
      zos.close();
      Element enc = new Element("encrypted-datasource", Data2Constants.NS_DATASOURCE);
      enc.setAttribute("version", "1");
      enc.setText(Base64Encoder.encode(baos.toByteArray()));
      
      FileLock lock = null;
      try
      {
         lock = fo.lock();
         OutputStream os = fo.getOutputStream(lock);
         try
         {
            out.output(new Document(enc), os);
         }
         finally
         {
            os.close();
         }
         fo.setAttribute("DataSource", src);
         IDirtyState state = src.getAdapter(IDirtyState.class);
         state.setDirty(false);
      }
      catch (IOException ex)
      {
         m_Log.error("Can't save " + fo.getName() + " : " + ex, ex);
         throw ex;
      }
      finally
      {
         if (lock != null)
            lock.releaseLock();
      }
   }

   /**
    * Compares the file name without its extension to the source name. On a mismatch it renames the
    * file under its own lock to the source name plus ".ds"; for example, "sales.ds" holding source
    * "orders" becomes "orders.ds".
    */
   private static void renameIfNecessary(FileObject fo, IDataSource src)
      throws IOException
   {
      String name = FileUtil.getNameWithoutExtension(fo.getName());
      
      if (!name.equals(src.getName()))
      {
         m_Log.info("renaming " + fo.getName() + " to " + src.getName() + ".ds");

         FileLock lock = null;
         try
         {
            lock = fo.lock();
            fo.rename(lock, src.getName() + ".ds");
         }
         finally
         {
            if (lock != null)
               lock.releaseLock();
         }
      }
   }

   public static void save(OutputStream os, IDataSource src)
      throws IOException
   {
      try
      {
         // Unlike the file save, this writes no security path, takes no lock and sets no cache
         // attribute; the caller's stream is closed on success.
         Element e = DataSourceDefinition.save(src);
         XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
         out.output(new Document(e), os);
         os.close();
      }
      catch (IOException ex)
      {
         m_Log.error("Can't save: " + ex, ex);
         throw ex;
      }
   }
   
   /**
    * Per-thread set of file paths being loaded. A path is added before doLoad and removed in
    * finally, so a nested load of the same path on the same thread fails instead of recursing;
    * each thread has its own set.
    */
   private static final ThreadLocal<Set<String>> CURRENTLY_LOADING = new ThreadLocal<Set<String>>();

   public static IDataSource load(FileObject fo)
      throws IOException
   {
      String loadName = fo.getPath();
      Set<String> loading = CURRENTLY_LOADING.get();
      if (loading == null)
      {
         loading = new HashSet<String>();
         CURRENTLY_LOADING.set(loading);
      }
      else if (loading.contains(loadName))
         throw new IOException("Recursive load error in: " + loadName);
      
      loading.add(loadName);
      try
      {
         return doLoad(fo);
      }
      finally
      {
         loading.remove(loadName);
      }
   }

   // Builder that never resolves external entities
   private static SAXBuilder createBuilder()
   {
      SAXBuilder sb = new SAXBuilder();
      sb.setEntityResolver(new EntityResolver()
      {
         public InputSource resolveEntity(String publicId, String systemId)
         {
            return new InputSource(new StringReader(""));
         }
      });
      return sb;
   }

   private static IDataSource doLoad(FileObject fo)
      throws IOException
   {
      DataSourceManager dsm = Elixir.get(DataSourceManager.class);
      // Locking on the file object stops two threads from reading and caching the same file at
      // once through this method.
      synchronized (fo)
      {
         IDataSource src = (IDataSource)fo.getAttribute("DataSource");
         if (src != null)
         {
            ICachedFile cf = src.getAdapter(ICachedFile.class);
            // A cached source is dropped and re-read once its file has changed; a source that
            // cannot tell is always re-read.
            if (cf == null || !cf.isUpToDate())
               src = null;
         }

         if (src == null)
         {
            m_Log.debug("Reading DataSource from file: " + fo.getName());
            SAXBuilder sb = createBuilder();
            try
            {
               InputStream is = fo.getInputStream();
               Document doc = null;
               try
               {
                  doc = sb.build(is);
               }
               finally
               {
                  // The stream is closed whether or not parsing succeeds.
                  FileUtil.close(is);
               }

               assert (doc != null);
               // Unwraps an encrypted file into its inner definition document before the source is
               // built.
               doc = decryptIfNecessary(sb, doc);
               src = DataSourceDefinition.load(dsm, doc.getRootElement());
               if (src == null)
               {
                  m_Log.error("Can't load " + fo.getName());
                  throw new IOException("Unable to load " + fo.getName());
               }
               
               postprocessLoad(fo, src);
            }
            catch (Exception ex)
            {
               // Any failure, including the null-result IOException above, is logged and rethrown
               // as a new IOException that carries only the message.
               m_Log.error("Can't load " + fo.getName() + " : " + ex, ex);
               throw new IOException("Unable to load " + fo.getName() + " : " + ex);
            }
         }
         else if (needsClone(src))
         {
            // A cached source that is still up to date is handed out as a copy unless it is a
            // RawDataSource.
            src = DataSourceDefinition.clone(dsm, src);
            // the copy is of the same file (a cache source keys its cache by it)
            setFileObject(src, fo);
         }
         
         return src;
      }
   }

   /**
    * Strips a trailing ".ds" to form the source name, so "orders.ds" becomes "orders" and other
    * names are kept whole. The source is then linked to fo, and its dirty flag is cleared.
    */
   private static void postprocessLoad(final FileObject fo, final IDataSource src)
   {
      // Set name
      String name = fo.getName();
      if (name.endsWith(".ds"))
         name = name.substring(0, name.length() - 3);
      setName(src, name);
      
      setFileObject(src, fo);

      boolean isServer =  Elixir.get(ServerMarker.class) != null;
      // The cache attribute is set at once on a server, when headless, or on the Swing event
      // thread; otherwise the setAttribute call is queued onto the event thread with invokeLater.
      if (isServer || Elixir.isHeadless() || SwingUtilities.isEventDispatchThread())
      {
         fo.setAttribute("DataSource", src);
         IDirtyState state = src.getAdapter(IDirtyState.class);
         if (state != null)
            state.setDirty(false);
      }
      else
      {
         // built (a composite from its diagram) before it is handed back; only caching waits
         IDirtyState state = src.getAdapter(IDirtyState.class);
         if (state != null)
            state.setDirty(false);
         final IDataSource theSrc = src;
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               fo.setAttribute("DataSource", theSrc);
            }
         });
      }
   }

   private static boolean needsClone(IDataSource src)
   {
      // Every source except a RawDataSource is cloned when it is served from the cache.
      if (src instanceof RawDataSource)
         return false;
      else
         return true;
   }

   private static Document decryptIfNecessary(SAXBuilder sb, Document doc)
      throws IOException, JDOMException
   {
      // The wrapper is recognised by both root name and namespace; any other root returns doc
      // unchanged. The inner text is Base64-decoded, gunzipped and parsed with the same builder.
      Element root = doc.getRootElement();
      if (root.getName().equals("encrypted-datasource") && 
          root.getNamespace().equals(Data2Constants.NS_DATASOURCE))
      {
         m_Log.info("loading encrypted datasource");

         String version = root.getAttributeValue("version");
         if (!"1".equals(version))
            throw new IOException("Incorrect encryption version: " + version);
         
         String s = root.getText();
         ByteArrayInputStream bais = new ByteArrayInputStream(Base64Decoder.decode(s));
         GZIPInputStream zis = new GZIPInputStream(bais);
         Document decrypted = sb.build(zis);
         zis.close();
         return decrypted;
      }
      else
         return doc;     
   }

   public static IDataSource load(InputStream is)
      throws IOException
   {
      // This stream variant skips the cache, the recursion guard, naming and the file link. Parse
      // errors become an IOException, while a null result from DataSourceDefinition.load is
      // returned as it is.
      DataSourceManager dsm = Elixir.get(DataSourceManager.class);
      SAXBuilder sb = createBuilder();
      try
      {
         Document doc = sb.build(is);         
         doc = decryptIfNecessary(sb, doc);
         return DataSourceDefinition.load(dsm, doc.getRootElement());
      }
      catch (JDOMException ex)
      {
         m_Log.error("Can't load from input stream: " + ex, ex);
         throw new IOException("Unable to load from input stream: " + ex);
      }
   }
   
   public static void setName(IDataSource src, String name)
   {
      // Only when the name differs does this call a public setName(String) found by reflection. A
      // class without that method, or any failure during the call, leaves the name unchanged and
      // raises no error.
      if (!src.getName().equals(name))
      {
         @SuppressWarnings("unchecked")
         Class<? extends IDataSource> cls = (Class<? extends IDataSource>)src.getClass();
         try
         {
            Method mth = cls.getMethod("setName", new Class<?>[] { String.class });
            mth.invoke(src, new Object[] { name });
         }
         catch (Exception ex) { /* ignore */ }
      }
   }
   
   public static void setFileObject(IDataSource src, FileObject fo)
   {
      // Only sources that offer an ICachedFile adapter record their file; other sources are left
      // alone.
      ICachedFile cf = src.getAdapter(ICachedFile.class);
      if (cf != null)
         cf.setFileObject(fo);
   }

   public static void close(FileObject fo)
   {
      // Drops the cached source, so the next load reads the file again.
      fo.setAttribute("DataSource", null);
   }

   
   // Data store generation
   public static int generate(CompositeDataSource src, PushContext cxt, DataStore store)
      throws DataException
   {
      // Returns the number of records pushed to the store's listener, or -1 when the registry
      // supplies no listener. An IDataStore listener first receives the context and the store's
      // name.
      DataListener2 output = DataStoreRegistry.getDataListener(cxt, store);
      if (output instanceof IDataStore)
      {
         IDataStore ds = (IDataStore)output;
         ds.setContext(cxt);
         ds.setName(store.getName());
      }
      
      if (output != null)
      {
         // The counter wraps output, and its count after the push becomes the return value.
         RecordCounter counter = new RecordCounter(output);
         JavaScriptEngine engine = JavaScriptEngine.getInstance();
         // The composite's scope stays on the shared script engine during script init and the
         // push, and it is popped in finally so a failure does not leave it on the stack.
         engine.pushScope(new CompositeScope(src));
         try
         {
            src.initScript(cxt);
            store.getDataSource().pushTo(cxt, counter);
         }
         finally
         {
            engine.popScope();
         }
         return counter.getCount();
      }
      else
         return -1;
   }

   public static Map<String, Object> buildMap(PushContext cxt, String type, DataStore store)
   {
      String actualType;
      // For a "Custom Java DataStore", the registry prefix is looked up by the store's
      // Java_ClassName property instead of by the type name.
      if ("Custom Java DataStore".equals(type))
         actualType = store.getProperty("Java_ClassName");
      else
         actualType = type;
      
      Map<String, Object> map = new HashMap<String, Object>();
      String prefix = DataStoreRegistry.getPrefix(actualType);
      // Copies properties whose keys start with the prefix. The prefix is stripped, and the first
      // letter is lowercased unless the second letter is uppercase. With prefix "P_": "P_FileName"
      // becomes "fileName", "P_URL" stays "URL", and "P_" alone leaves an empty key that is
      // skipped. Java_ClassName is never copied.
      if (StringUtil.notEmpty(prefix))
      {
         Map<String, String> props = store.getProperties();
         for (Iterator<String> it = props.keySet().iterator(); it.hasNext(); )
         {
            String key = it.next();
            if (key.startsWith(prefix) && !key.equals("Java_ClassName"))
            {
               Object value = props.get(key);
               key = key.substring(prefix.length());
               if (key.length() > 0)
               {
                  boolean makeLower = true;
                  if (key.length() > 1)
                     makeLower = !Character.isUpperCase(key.charAt(1));
                  if (makeLower)
                     key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
                  map.put(key, value);
               }
            }
         }
      }
      
      // A name taken from the properties wins; otherwise the store's own name fills it.
      if (!map.containsKey("name"))
         map.put("name", store.getName());

      return map;
   }

   public static IDataSource clone(IDataSource src)
   {
      // Copies the source by round-tripping its XML definition through save and load; the copy
      // gets no file link.
      DataSourceManager dsm = Elixir.get(DataSourceManager.class);
      Element e = DataSourceDefinition.save(src);
      return DataSourceDefinition.load(dsm, e);
   }

   private static final Logger m_Log = Logger.getLogger(DSUtil.class);
}
