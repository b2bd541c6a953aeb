/*
 * Helpers for parameters: they hide parameters users should not see and parse "date(...)",
 * "choice(...)" and "lookup(...)" specs. A lookup runs a named data source and gathers the
 * distinct formatted values of one field as choices, and getValue picks a choice by a bracketed
 * position. Data sources are found through the caller's DSLookup first, then the
 * DataSourceManager.
 */
package com.alvator.data2;

import com.alvator.arch.Elixir;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class ParameterUtil {

   /**
    * Count the number of user visible parameters in the parameter list.
    * @param params the parameter list
    * @return the number of user visible parameters
    */
   public static int getParamCount(List<Parameter> params) {
      int count = 0;
      for(Parameter p : params) {
         if(! ignoreParam(p)) count++;
      }
      return count;
   }

   /**
    * Get the subset of the given parameter list
    * that should be visible to the user.
    * @param params the parameter list
    * @return the new, subset parameter list.
    */
   public static List<Parameter> getParams(List<Parameter> params) {
      List<Parameter> ret = new ArrayList<Parameter>();
      for(Parameter p : params) {
         if(! ignoreParam(p)) ret.add(p);
      }
      return ret;
   }

   /**
    * Determine whether the parameter should not be
    * visible to the user.
    * @param p the parameter
    * @return <code>true</code> if should ignore
    */
   public static boolean ignoreParam(Parameter p) {
      // A parameter is hidden if its name has the reserved prefix, its type is "data" in any case,
      // or a system property with the same name exists. Later checks run only while none has
      // matched.
      boolean ignore = false;
      String name = p.getName();
      ignore |= name.startsWith("elixir.report.ds.");
      // data
      if(! ignore) ignore |= "data".equalsIgnoreCase(p.getType());
      // system properties
      if(! ignore) ignore = System.getProperty(name) != null;

      return ignore;
   }

   /**
    * Strips a leading "date(" and a trailing ")" separately; " date(yyyy-MM-dd) " gives
    * "yyyy-MM-dd".
    */
   public static String getFormat(String format) {
      String buff = format.trim();
      if(buff.startsWith("date(")) buff = buff.substring(5);
      if(buff.endsWith(")")) buff = buff.substring(0, buff.length() - 1);
      return buff;
   }

   public static String[] getChoices(String choice) {
      String buff = choice.trim();
      if(buff.startsWith("choice(")) buff = buff.substring(7);
      if(buff.endsWith(")")) buff = buff.substring(0, buff.length() - 1);
      // Splits on commas not preceded by a backslash, then unescapes. "choice(a,b\,c)" gives "a"
      // and "b,c"; a comma at the very start has no preceding character and is not a split point.
      String[] ret = buff.split("(?<=[^\\\\])[\\,]");
      for(int i = 0; i < ret.length; i++) {
         ret[i] =  ret[i].replaceAll("[\\\\](.)", "$1");
      }
      return ret;
   }

   /**
    * Parsed like choices; element 0 is a data source name, element 1 a field, and the rest
    * key=value pairs, as lookupChoices expects.
    */
   public static String[] getLookup(String lookup) {
      String buff = lookup.trim();
      if(buff.startsWith("lookup(")) buff = buff.substring(7);
      if(buff.endsWith(")")) buff = buff.substring(0, buff.length() - 1);
      String[] ret = buff.split("(?<=[^\\\\])[\\,]");
      for(int i = 0; i < ret.length; i++) {
         ret[i] =  ret[i].replaceAll("[\\\\](.)", "$1");
      }
      return ret;
   }

   /**
    * Needs at least a data source and a field; otherwise, or on DataException, it returns an empty
    * array. The key=value pairs become the push context's parameters. The values go into a
    * TreeSet, so the result is sorted and has no duplicates, rather than in record order.
    */
   public static Object[] lookupChoices(DSLookup dsl, String[] lookup) {
      if(lookup != null && lookup.length >= 2) {
         String ds = lookup[0];
         String field = lookup[1];
         Map<String, String> props = new HashMap<String, String>();
         for(int i = 2; i < lookup.length; i++) {
            String[] kv = StringUtil.keyAndValue(lookup[i]);
            props.put(kv[0], kv[1]);
         }
         try {
            IDataSource src = getDataSource(dsl, ds);
            DefaultPushContext cxt = new DefaultPushContext();
            cxt.setParameters(props);
            DataTable table = DataTable.build(cxt, src);
            DataSchema schema = table.getSchema();
            int idx = schema.getColumnIndex(field);
            // An unknown field gives no choices.
            if(idx < 0) return new Object[0];

            DataType type = schema.getColumnType(idx);
            Set<String> set = new TreeSet<String>();
            DataRecord[] recs = table.getRecords();
            for(int i = 0; i < recs.length; i++) {
               Object data = recs[i].getData(idx);
               set.add(schema.format(type, data));
            }
            String[] ret = new String[set.size()];
            set.toArray(ret);
            return ret;
         } catch(DataException ex) {
            m_Log.error("Can't lookup values: " + ex, ex);
         }
      }
      return new Object[0];
   }

   /**
    * Handles "[first]", "[last]" and 1-based "[n]". With choices a, b, c, "[2]" gives "b", while
    * "[0]", "[4]" or "[x]" return the original, untrimmed value. With no choices, "[first]" fails
    * to parse as a number and also returns the value.
    */
   public static Object getValue(String value, Object[] choices) {
      if(StringUtil.notEmpty(value)) {
         String test = value.trim();
         if("[first]".equals(test) && choices.length > 0) return choices[0];
         if("[last]".equals(test) && choices.length > 0) return choices[choices.length -1];
         if(test.startsWith("[") && test.endsWith("]")) {
            try {
               int idx = Integer.parseInt(test.substring(1, test.length() - 1));
               if(idx <= 0 || idx > choices.length) return value;
               return choices[idx - 1];
            } catch(NumberFormatException e) {
               return value;
            }
         }
      }
      return value;
   }

   /**
    * The caller's lookup is tried first; a null dsl or a null result falls back to the
    * DataSourceManager.
    */
   protected static IDataSource getDataSource(DSLookup dsl, String name) throws DataException {
      IDataSource ret = null;
      if(dsl != null) ret = dsl.getDataSource(name);
      if(ret == null) {
         DataSourceManager dsm = Elixir.get(DataSourceManager.class);
         ret = dsm.getDataSource(dsm, name);
      }
      return ret;
   }

   /**
    * Lets callers supply data sources by name before the manager is asked.
    */
   public interface DSLookup {
      public IDataSource getDataSource(String name) throws DataException;
   }

   private static final Logger m_Log = Logger.getLogger(ParameterUtil.class);
}
