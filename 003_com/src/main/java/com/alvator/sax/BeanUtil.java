/*
 * Static helpers for bean properties: display labels from the i18n.property-names bundle, a
 * registry from type names to PropertyType seeded with six entries, locale parsing and
 * accessor-name matching.
 */
package com.alvator.sax;

import com.alvator.i18n.RBWrapper;
import com.alvator.property.Name;
import com.alvator.property.PropertyType;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BeanUtil
  {
  public static int indexOf(final String name,
                            final String[] propertyNames)
    {
    for (int i = 0; i < propertyNames.length; i++)
      {
      if (name.equals(propertyNames[i]))
        return i;
      }
    return -1;
    }
    
  /**
   * A missing key is logged and the key itself becomes the label.
   */
  public static Name getName(final String s)
    {
    String label = s;
    try
      {
      label = m_Resources.getString(s);
      }
    catch (final MissingResourceException ex)
      {
      m_Log.warn("Missing resource: " + s);
      }
    return new Name(s, label);
    }
  
  public static void registerType(final String s, final PropertyType i)
    {
    m_Types.put(s, i);
    }
  
  public static PropertyType getType(final String s)
    {
    PropertyType ret = m_Types.get(s);
    if (null == ret)
      ret = PropertyType.NONE;
    return ret;
    }
  
  /**
   * Splits on '_': "en" gives a language-only locale, "en_GB" adds the country, and parts beyond
   * the third are dropped. Returns null when StringUtil.isEmpty holds for the input.
   */
  public static Locale buildLocale(final String s)
    {
    if (StringUtil.isEmpty(s))
      return null;
    
    final String[] ss = StringUtil.arrayOfSubstrings(s, '_');
    if (ss.length == 1)
      return new Locale(ss[0]);
    if (ss.length == 2)
      return new Locale(ss[0], ss[1]);
    
    return new Locale(ss[0], ss[1], ss[2]);
    }
  
  /**
   * Only the text after the first '.' is compared, case-sensitively, so "Bean.Name" matches
   * isName, getName and setName but not getname.
   */
  public static boolean methodMatches(final String methodName, String property)
    {
    final int idx = property.indexOf(".");
    
    if (idx >= 0)
      property = property.substring(idx + 1);
    if (methodName.equals("is" + property))
      return true;
    if (methodName.equals("get" + property))
      return true;
    if (methodName.equals("set" + property))
      return true;
    return false;
    }

  private static ResourceBundle m_Resources;
  
  private static Map<String, PropertyType> m_Types = new HashMap<String, PropertyType>();
  
  private static Logger m_Log = Logger.getLogger(BeanUtil.class);
  
  /**
   * Runs after m_Types and m_Log are initialized, since static initializers run in textual order.
   * If the bundle fails to load, an empty ListResourceBundle is used instead, so every label
   * equals its key.
   */
  static
    {
    try
      {
      m_Resources = new RBWrapper(ResourceBundle.getBundle("i18n.property-names"));
      }
    catch (final Exception ex)
      {
      m_Log.error("Can't load PropertyNames: " + ex, ex);
      m_Resources = new ListResourceBundle()
        {
        @Override
        public Object[][] getContents()
          {
          return m_Contents;
          }
        private Object[][] m_Contents =
          {
          };
        };
      }

    registerType("String", PropertyType.STRING);
    registerType("Integer", PropertyType.INTEGER);
    registerType("Boolean", PropertyType.BOOLEAN);
    registerType("Colour", PropertyType.COLOUR);
    registerType("Twip", PropertyType.TWIP);
    registerType("Point", PropertyType.POINT);
    }
  }
