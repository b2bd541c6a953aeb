package com.alvator.arch;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The static service registry. A service is looked up by the class it was registered under.
 * A class given to register is created with its no-arg constructor on the first get, once;
 * an instance given to registerInstance is handed out as it is. get answers null when nothing
 * is registered. Applications extend this class to register their services.
 */
public class Elixir
{
  private static final Logger m_Log = Logger.getLogger(Elixir.class);

  /** key class -> implementation Class (not yet created) or the instance */
  private static final Map<Class<?>, Object> m_Services = new LinkedHashMap<Class<?>, Object>();

  public Elixir()
  {
  }

  public static <T> void register(Class<T> key, Class<? extends T> impl)
  {
    synchronized (m_Services)
    {
      m_Services.put(key, impl);
    }
  }

  public static <T> void registerInstance(Class<T> key, T instance)
  {
    synchronized (m_Services)
    {
      m_Services.put(key, instance);
    }
  }

  public static <T> T get(Class<T> key)
  {
    synchronized (m_Services)
    {
      return key.cast(resolve(key));
    }
  }

  /**
   * Every registered service whose class is assignable to the given type, in registration order.
   */
  public static <T> Collection<T> getAll(Class<T> type)
  {
    List<T> all = new ArrayList<T>();
    synchronized (m_Services)
    {
      for (Class<?> key : new ArrayList<Class<?>>(m_Services.keySet()))
      {
        Object value = m_Services.get(key);
        if (value == null)
          continue;
        Class<?> cls = (value instanceof Class) ? (Class<?>) value : value.getClass();
        if (type.isAssignableFrom(cls))
        {
          T service = type.cast(resolve(key));
          if (service != null && !containsSame(all, service))
            all.add(service);
        }
      }
    }
    return all;
  }

  private static boolean containsSame(List<?> list, Object o)
  {
    for (Object e : list)
      if (e == o)
        return true;
    return false;
  }

  private static Object resolve(Class<?> key)
  {
    Object value = m_Services.get(key);
    if (value instanceof Class && !Class.class.equals(key))
    {
      try
      {
        value = ((Class<?>) value).getDeclaredConstructor().newInstance();
      }
      catch (Exception ex)
      {
        throw new IllegalStateException("Cannot create " + value + " for " + key.getName(), ex);
      }
      m_Services.put(key, value);
    }
    return value;
  }

  private static IErrorHandler handler()
  {
    return get(IErrorHandler.class);
  }

  public static void error(String msg)
  {
    IErrorHandler h = handler();
    if (h != null)
      h.error(msg);
    else
      m_Log.error(msg);
  }

  public static void error(String msg, Throwable t)
  {
    IErrorHandler h = handler();
    if (h != null)
      h.error(msg, t);
    else
      m_Log.error(msg, t);
  }

  public static void userError(String msg)
  {
    IErrorHandler h = handler();
    if (h != null)
      h.userError(msg);
    else
      m_Log.error(msg);
  }

  public static void warn(String msg)
  {
    IErrorHandler h = handler();
    if (h != null)
      h.warn(msg);
    else
      m_Log.warn(msg);
  }

  public static boolean isHeadless()
  {
    return GraphicsEnvironment.isHeadless();
  }

  /** The home folder: the elixir.home system property, as ArchLauncher sets it. */
  public static File getHomeDir()
  {
    return new File(System.getProperty(ArchLauncher.ELIXIR_HOME, "."));
  }

  public static File getConfigDir()
  {
    return new File(getHomeDir(), "config");
  }

  public static File getHelpDir()
  {
    return new File(getHomeDir(), "help");
  }

  public static File getDbDir()
  {
    return new File(getHomeDir(), "db");
  }

  /** The extension folder: elixir.ext, else home/ext. */
  public static File getExtDir()
  {
    String ext = System.getProperty(ArchLauncher.ELIXIR_EXT);
    return (ext != null) ? new File(ext) : new File(getHomeDir(), "ext");
  }
}
