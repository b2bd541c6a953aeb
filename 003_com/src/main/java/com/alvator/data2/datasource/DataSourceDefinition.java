/*
 * Keeps a static, synchronized map from type name to definition class, and converts data sources
 * to and from ds-namespace JDOM elements. load and save look up the class, make a fresh instance
 * through its no-argument constructor and delegate to getDataSource or setDataSource; lookup and
 * conversion failures are logged and give null instead of throwing. The static schema helpers and
 * the protected helpers for common attributes, parent lookup and security serve the subclasses.
 */
package com.alvator.data2.datasource;

import com.alvator.arch.BasicSecurity;
import com.alvator.arch.ISecurity;
import com.alvator.arch.SecurityUtil;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaItem;
import org.jdom2.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads and writes one type of data source as a ds:datasource element. The definition class for
 * each type name is registered once; load picks it by the element's "type" attribute and save by
 * the source's getType().
 */
public abstract class DataSourceDefinition implements Data2Constants
{
   /**
    * May use dsm to resolve other sources the element refers to, as getParent does.
    */
   public abstract IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException;

   public abstract Element setDataSource(IDataSource src) throws DataException;

   /**
    * Registering the same type again replaces the earlier class, since the map keeps one class per
    * key.
    */
   public static void registerDefinition(String type, Class<? extends DataSourceDefinition> cls)
   {
      synchronized (m_Definitions)
      {
         m_Definitions.put(type, cls);
      }
   }

   private static DataSourceDefinition getDefinition(String type)
   {
      Class<? extends DataSourceDefinition> cls;
      // Only the map read is locked; the instance is made outside the lock.
      synchronized (m_Definitions)
      {
         cls = m_Definitions.get(type);
      }
      if (cls == null)
      {
         m_Log.error("No definition registered for type " + type);
         return null;
      }
      try
      {
         // Each call makes a new instance. A class whose no-argument constructor is missing or
         // cannot be called ends in the catch and gives null.
         return cls.getDeclaredConstructor().newInstance();
      }
      catch (Exception ex)
      {
         m_Log.error("Can't create definition " + cls.getName() + " : " + ex, ex);
         return null;
      }
   }

   /**
    * Errors are logged and give null.
    */
   public static IDataSource load(DataSourceManager dsm, Element e)
   {
      // A missing type attribute gives a null key, which HashMap accepts. Unless something is
      // registered under null, this logs and returns null.
      DataSourceDefinition def = getDefinition(e.getAttributeValue("type"));
      if (def == null)
         return null;
      try
      {
         return def.getDataSource(dsm, e);
      }
      catch (Exception ex)
      {
         m_Log.error("Can't load data source " + e.getAttributeValue("name") + " : " + ex, ex);
         return null;
      }
   }

   /**
    * Errors are logged and give null.
    */
   public static Element save(IDataSource src)
   {
      DataSourceDefinition def = getDefinition(src.getType());
      if (def == null)
         return null;
      try
      {
         return def.setDataSource(src);
      }
      catch (Exception ex)
      {
         m_Log.error("Can't save data source " + src.getName() + " : " + ex, ex);
         return null;
      }
   }

   /**
    * Copies by a round trip through XML, so the copy holds only what the definition writes; the
    * result is null if either step fails.
    */
   public static IDataSource clone(DataSourceManager dsm, IDataSource src)
   {
      Element e = save(src);
      if (e == null)
         return null;
      return load(dsm, e);
   }

   /**
    * Reads &lt;ds:schema case-sensitive date-format time-format timestamp-format&gt; with its
    * &lt;ds:column name type&gt; children, as XMLDataStore writes it. A column may hold a
    * ds:attributes element.
    */
   public static DataSchema loadSchema(Element e)
   {
      // Anything except exactly "No", including a missing attribute, means case-sensitive. This
      // matches saveSchema, which writes "Yes" or "No".
      boolean cs = !"No".equals(e.getAttributeValue("case-sensitive"));
      List<SchemaItem> items = new ArrayList<SchemaItem>();
      for (Element c : e.getChildren("column", NS_DATASOURCE))
      {
         DataType type = DataType.getInstance(c.getAttributeValue("type"));
         Element attrs = c.getChild("attributes", NS_DATASOURCE);
         // A column without ds:attributes gets an empty DataAttributes, so no schema item is given
         // null attributes here.
         DataAttributes da = attrs == null ? new DataAttributes() : new DataAttributes(attrs);
         items.add(new SchemaItem(c.getAttributeValue("name"), type, da));
      }
      DataSchema schema = new DataSchema(cs, items);
      // Each format is set only when present, so absent ones keep the DataSchema defaults.
      String fmt = e.getAttributeValue("date-format");
      if (fmt != null)
         schema.setDateFormat(fmt);
      fmt = e.getAttributeValue("time-format");
      if (fmt != null)
         schema.setTimeFormat(fmt);
      fmt = e.getAttributeValue("timestamp-format");
      if (fmt != null)
         schema.setTimestampFormat(fmt);
      return schema;
   }

   public static void saveSchema(DataSchema schema, Element parent)
   {
      Element e = new Element("schema", NS_DATASOURCE);
      setAttribute(e, "case-sensitive", schema.isCaseSensitive());
      setAttribute(e, "date-format", schema.getDateFormat());
      setAttribute(e, "time-format", schema.getTimeFormat());
      setAttribute(e, "timestamp-format", schema.getTimestampFormat());
      for (int i = 0, n = schema.getColumnCount(); i < n; i++)
      {
         Element c = new Element("column", NS_DATASOURCE);
         c.setAttribute("name", schema.getColumnName(i));
         c.setAttribute("type", schema.getColumnType(i).getTypeName());
         DataAttributes da = schema.getAttributes(i);
         // Empty attributes are left out, and loadSchema turns their absence back into an empty
         // DataAttributes.
         if (da != null && !da.isEmpty())
            c.addContent(da.getElement());
         e.addContent(c);
      }
      parent.addContent(e);
   }

   protected Element defineDataSource(IDataSource src)
   {
      Element e = new Element("datasource", NS_DATASOURCE);
      setAttribute(e, "type", src.getType());
      setAttribute(e, "name", src.getName());
      setAttribute(e, "description", src.getDescription());
      return e;
   }

   /**
    * Resolves the "parent" attribute through the data source manager.
    */
   protected IDataSource getParent(DataSourceManager dsm, Element e) throws DataException
   {
      // A missing attribute and an unknown name both throw, so subclasses never receive a null
      // parent.
      String parent = e.getAttributeValue("parent");
      if (parent == null)
         throw new DataException("No parent for " + e.getName());
      IDataSource src = dsm.getDataSource(dsm, parent);
      if (src == null)
         throw new DataException("DataSource not found: " + parent);
      return src;
   }

   protected ISecurity loadSecurity(Element e)
   {
      // Starts from a fresh BasicSecurity, so whatever the element lacks keeps BasicSecurity's
      // defaults.
      ISecurity sec = new BasicSecurity();
      SecurityUtil.loadSecurity(e, sec, NS_DATASOURCE);
      return sec;
   }

   protected void saveSecurity(ISecurity sec, Element parent)
   {
      SecurityUtil.saveSecurity(sec, parent, NS_DATASOURCE);
   }

   /**
    * A null value writes nothing.
    */
   protected static void setAttribute(Element e, String name, String value)
   {
      // Leaving the attribute out lets readers such as loadSchema's format checks treat it as
      // unset.
      if (value != null)
         e.setAttribute(name, value);
   }

   protected static void setAttribute(Element e, String name, boolean value)
   {
      e.setAttribute(name, value ? "Yes" : "No");
   }

   protected static void setAttribute(Element e, String name, int value)
   {
      e.setAttribute(name, Integer.toString(value));
   }

   protected static void setAttribute(Element e, String name, long value)
   {
      e.setAttribute(name, Long.toString(value));
   }

   /**
    * Every access, in registerDefinition and getDefinition, locks on this map.
    */
   private static final Map<String, Class<? extends DataSourceDefinition>> m_Definitions
      = new HashMap<String, Class<? extends DataSourceDefinition>>();

   private static final Logger m_Log = Logger.getLogger(DataSourceDefinition.class);
}
