/*
 * Loads and saves connection pool definitions stored as XML files, turning a `pool` element into a
 * `ConnectionPool` and back through `buildPool` and `buildXML`. `load` keeps a per-path cache
 * stamped with the file's modification time, so repeated loads of an unchanged file return the
 * same pool object. `save` first renames the file to match the pool name, then writes either
 * pretty-printed XML or a wrapped form. The wrapped form is the same XML, gzip-compressed and
 * Base64-encoded inside an `encrypted-pool` element. `loadDocument` unwraps that form
 * transparently, so callers of `load` handle both formats alike.
 */
package com.alvator.data2.pool;

import com.alvator.arch.Elixir;
import com.alvator.arch.ISecurity;
import com.alvator.arch.SecurityUtil;
import com.alvator.data2.Data2Constants;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import com.alvator.util.FileUtil;
import com.alvator.util.base64.Base64Decoder;
import com.alvator.util.base64.Base64Encoder;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ConnectionPoolDefinition {
    
    
    /**
     * Pairs a built pool with the file's `lastModified` value at build time, so a later load can
     * detect that the file has changed.
     */
    static class CachedPool {
        public final ConnectionPool pool;
        public final long timestamp;
        public CachedPool(ConnectionPool pool, long timestamp) {
            this.pool = pool;
            this.timestamp = timestamp;
        }
    }
    
    /**
     * Keyed by the `FileObject` path; it is read and written only inside the synchronized `load`,
     * so the class lock guards it.
     */
    private static HashMap<String,CachedPool> cache = new HashMap<String,CachedPool>();
    
    /**
     * Returns a pool in this order: a cache entry whose timestamp equals the file's current one,
     * then an up-to-date pool stored as a file attribute, then a newly parsed pool. A newly parsed
     * pool is named after the file, cached and stored back as the attribute. A cached pool with a
     * different timestamp is destroyed before the fallbacks run.
     */
    public static synchronized ConnectionPool load(final FileObject fo) 
            throws IOException 
    {
        final long timestamp = fo.lastModified();
        final String path = fo.getPath();
        
        CachedPool exists = cache.get(path);
        
        if (exists != null) {
            if (exists.timestamp == timestamp) {
                m_Log.debug("Using cached connection pool for " + path);
                return exists.pool;
            } else {
                m_Log.debug("Cached connection pool for " + path + " is obsolete");
                // The stale pool is shut down here so its connections are released before a
                // replacement is looked up or built.
                exists.pool.destroyPool();
            }
        }
        
        // An attribute pool that reports itself out of date is discarded and rebuilt from the
        // file, just like a missing one.
        ConnectionPool pool = (ConnectionPool)fo.getAttribute("ConnectionPool");
        
        if (pool != null && !pool.isUpToDate()) {
            pool = null;
        }
        
        if (pool == null) {
            try {
                Document doc = loadDocument(fo);
                pool = buildPool(doc.getRootElement());
            
                String name = fo.getName();
                // Strips a trailing `.pool` suffix: for "orders.pool" the length is 11, so n is 6
                // and the name becomes "orders". Names without the suffix are kept whole.
                if (name.endsWith(".pool")) {
                    int n = name.length() - 5;
                    name = name.substring(0, n);
                }
                pool.setPoolName(name);
                pool.setFileObject(fo);
                
                m_Log.debug("Added connection pool for " + path + " to cache");
                // The cache entry is stored with the timestamp read at the start of the call, not
                // after parsing.
                cache.put(path, new CachedPool(pool, timestamp));
                
                // The file attribute and the dirty flag are updated directly when headless or
                // already on the Swing event thread. Otherwise the update is queued with
                // `invokeLater`, so the method may return before the attribute is set.
                if (Elixir.isHeadless() || SwingUtilities.isEventDispatchThread()) {
                    fo.setAttribute("ConnectionPool",pool);
                    pool.setDirty(false);
                } else {
                    final ConnectionPool thePool = pool;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fo.setAttribute("ConnectionPool",thePool);
                            thePool.setDirty(false);
                        }
                    });
                }
            } catch (Exception ex) {
                m_Log.error("Can't load " + fo.getName() + " : " + ex, ex);
                throw new IOException("Unable to load " + fo.getName() + " : " + ex);
            }
        }
        return pool;
    }
    
    /**
     * Parses the file. If its root is an `encrypted-pool` element in the datasource namespace, the
     * method returns the document nested inside it instead.
     */
    private static Document loadDocument(FileObject fo) 
            throws IOException, JDOMException
    {
        m_Log.debug("Reading ConnectionPool from file: " + fo.getName());
        
        SAXBuilder sb = new SAXBuilder();
        // do not resolve external entities
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputStream is = fo.getInputStream();        
        Document doc;
        try {
            doc = sb.build(is);
        } finally {
            // The stream is closed even when parsing fails.
            is.close();
        }
        
        Element root = doc.getRootElement();
        if (root.getName().equals("encrypted-pool") &&
            root.getNamespace().equals(Data2Constants.NS_DATASOURCE)) 
        {
            m_Log.info("loading encrypted connection pool");
            String version = root.getAttributeValue("version");
            // Only version "1" is accepted. A missing attribute yields null and is rejected the
            // same way.
            if (!"1".equals(version)) {
                throw new IOException("Incorrect encryption version: " + version);
            }
// decompress
            String s = root.getText();
            // The element text is Base64-decoded and gunzipped, then parsed with the same builder,
            // so the external-entity settings apply to the inner document too.
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64Decoder.decode(s));            
            GZIPInputStream zis = new GZIPInputStream(bais);
            Document ret = sb.build(zis);
            zis.close();
            return ret;
        }
        return doc;
    }
    
    /**
     * Makes the file name match the pool name before writing, renaming under a lock that is
     * released even if the rename fails. It then picks the wrapped format only when the pool has a
     * security object that reports itself as encrypted.
     */
    public static void save(FileObject fo, ConnectionPool pool) 
            throws IOException 
    {
        String name = FileUtil.getNameWithoutExtension(fo.getName());
        if (!name.equals(pool.getPoolName())) {
            m_Log.info("renaming " + fo.getName() + " to " + pool.getPoolName() + ".pool");
            FileLock lock = null;
            try {
                lock = fo.lock();
                fo.rename(lock, pool.getPoolName() + ".pool");
            } finally {
                if (lock != null) {
                    lock.releaseLock();
                }
            }
        }
        
        // A null security object means plain output.
        ISecurity sec = pool.getSecurity();
        if (sec != null && sec.isEncrypted()) {
            saveEncrypted(fo, pool);
        } else {
            savePlain(fo, pool);
        }
    }
    
    /**
     * Writes pretty-printed XML while holding the file lock. After success it stores the pool as
     * the file attribute and clears its dirty flag. On failure it logs and rethrows, and the lock
     * is released in every case.
     */
    private static void savePlain(FileObject fo, ConnectionPool pool) 
            throws IOException
    {
        m_Log.info("save " + fo.getName());
        FileLock lock = null;
        try {
            lock = fo.lock();
            OutputStream os = fo.getOutputStream(lock);

            try {
            Element e = buildXML(pool);

            XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());            
            out.output(new Document(e), os);
            } finally {
                os.close();
            }

            // These run only after the stream has been closed without error, so a failed write
            // leaves the pool marked dirty.
            fo.setAttribute("ConnectionPool",pool);
            pool.setFileObject(fo);
            pool.setDirty(false);
            
        } catch (IOException ex) {
            m_Log.error("Can't save " + fo.getName() + " : " + ex, ex);
            throw ex;
        } finally {
            if (lock != null) {
                lock.releaseLock();
            }
        }        
    }
    
    
    /**
     * Builds the compressed, Base64-wrapped document in memory first, so the file lock is held
     * only while the small wrapper is written.
     */
    private static void saveEncrypted(FileObject fo, ConnectionPool pool) 
            throws IOException
    {
        m_Log.info("save encrypted " + fo.getName());
        Element e = buildXML(pool);
        
// compress:
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(baos);
        XMLOutputter out = new XMLOutputter();            
        out.output(new Document(e), zos);
        // Closing the gzip stream flushes its trailer; the byte array would be incomplete if it
        // were read before this.
        zos.close();
// wrap byte array into element (use Base64):
        Element enc = new Element("encrypted-pool", Data2Constants.NS_DATASOURCE);
        enc.setAttribute("version","1");
        enc.setText(Base64Encoder.encode(baos.toByteArray()));

        FileLock lock = null;
        try {
            lock = fo.lock();
            OutputStream os = fo.getOutputStream(lock);
        
            try {
                out.output(new Document(enc), os);
            } finally {
                os.close();
            }

            fo.setAttribute("ConnectionPool",pool);
            pool.setDirty(false);

        } catch (IOException ex) {
            m_Log.error("Can't save " + fo.getName() + " : " + ex, ex);
            throw ex;
        } finally {
            if (lock != null) {
                lock.releaseLock();
            }
        }        
    }
    

    /**
     * Serializes the pool into a `pool` element. Null strings are left out, while numeric settings
     * are always written. Each JDBC property becomes a `jdbc-property` child with a `name`
     * attribute and text value. Security settings are appended last.
     */
    public static Element buildXML(ConnectionPool pool) {
        Element root = new Element("pool",Data2Constants.NS_DATASOURCE);
        
        setAttribute(root, "description", pool.getDescription());
        setAttribute(root, "driver", pool.getDriver());
        setAttribute(root, "expiry", String.valueOf(pool.getExpiry()));
        setAttribute(root, "max-pool", String.valueOf(pool.getMaxPoolSize()));
        setAttribute(root, "password", pool.getPassword());
        setAttribute(root, "url", pool.getURL());
        setAttribute(root, "user", pool.getUser());
        setAttribute(root, "max-statement", String.valueOf(pool.getMaxStatements()));
        setAttribute(root, "min-pool", String.valueOf(pool.getMinPoolSize()));
        setAttribute(root, "acquire-retry-attempts", String.valueOf(pool.getAcquireRetryAttempts()));
        setAttribute(root, "acquire-retry-delay", String.valueOf(pool.getAcquireRetryDelay()));
        setAttribute(root, "acquire-increment", String.valueOf(pool.getAcquireIncrement()));
        setAttribute(root, "max-conn-age", String.valueOf(pool.getMaxConnectionAge()));
        
        Properties props = pool.getJDBCProperties();
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            Element prop = new Element("jdbc-property",Data2Constants.NS_DATASOURCE);
            prop.setAttribute( "name", String.valueOf(e.getKey()) );
            prop.setText(String.valueOf(e.getValue()));
            root.addContent(prop);
        }
        SecurityUtil.saveSecurity(pool.getSecurity(), root, Data2Constants.NS_DATASOURCE);
        return root;
    }
    
    /**
     * Inverse of `buildXML`. `expiry` and `max-pool` are required: if either is absent, the parse
     * of null throws `NumberFormatException`. The other numeric attributes are applied only when
     * present, so missing ones keep the `ConnectionPool` defaults.
     */
    public static ConnectionPool buildPool(Element root) {
        ConnectionPool pool = new ConnectionPool();
        pool.setDescription(root.getAttributeValue("description"));
        pool.setDriver(root.getAttributeValue("driver"));
        pool.setExpiry(Long.parseLong( root.getAttributeValue("expiry") ));
        pool.setMaxPoolSize(Integer.parseInt( root.getAttributeValue("max-pool") ));
        pool.setPassword(root.getAttributeValue("password"));
        pool.setURL(root.getAttributeValue("url"));
        pool.setUser(root.getAttributeValue("user"));
        String arp = root.getAttributeValue("acquire-retry-attempts");
        if(arp!=null)pool.setAcquireRetryAttempts(Integer.parseInt(arp));
        String ard = root.getAttributeValue("acquire-retry-delay");
        if(ard!=null)pool.setAcquireRetryDelay(Integer.parseInt(ard));
        String minpool = root.getAttributeValue("min-pool");
        if(minpool!=null)pool.setMinPoolSize(Integer.parseInt(minpool));
        String ai = root.getAttributeValue("acquire-increment");
        if(ai!=null)pool.setAcquireIncrement(Integer.parseInt(ai));
        String maxage = root.getAttributeValue("max-conn-age");
        if(maxage!=null)pool.setMaxConnectionAge(Integer.parseInt(maxage));
        String ms = root.getAttributeValue("max-statement");
        if(ms!=null)pool.setMaxStatements(Integer.parseInt(ms));
        Properties props = new Properties();
        // A repeated property name keeps the value of the last element, since `setProperty`
        // overwrites.
        for (Element c : root.getChildren("jdbc-property",Data2Constants.NS_DATASOURCE)) {
            String key = c.getAttributeValue("name");
            String value = c.getText();
            props.setProperty(key, value);
        }
        pool.setJDBCProperties(props);
        // Security is loaded into the object the new pool already holds, rather than a replacement
        // being assigned.
        SecurityUtil.loadSecurity(root, pool.getSecurity(), Data2Constants.NS_DATASOURCE);
        return pool;
    }
    
    
    /**
     * Skips null values, so optional string fields produce no attribute instead of an empty one.
     */
    private static void setAttribute(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name,value);
        }
    }
    
    
    
    
    private static final Logger m_Log = Logger.getLogger(ConnectionPoolDefinition.class);
    
}
