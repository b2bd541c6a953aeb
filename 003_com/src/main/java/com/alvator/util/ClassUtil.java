package com.alvator.util;

import org.apache.log4j.Logger;

/**
 * Loads classes by name through the context class loader (the one ArchLauncher sets up over
 * lib/ and ext/), falling back to this class's loader.
 */
public final class ClassUtil
   {
   private ClassUtil()
      {
      }

   /**
    * Null when the class cannot be loaded; the failure is logged.
    */
   public static Class<?> getClass(String name)
      {
      try
         {
         return load(name);
         }
      catch (Throwable ex)
         {
         LOG.warn("Can't load class " + name, ex);
         return null;
         }
      }

   /**
    * Null when the class cannot be loaded, with nothing logged.
    */
   public static Class<?> getClassSilent(String name)
      {
      try
         {
         return load(name);
         }
      catch (Throwable ex)
         {
         return null;
         }
      }

   /**
    * A new instance through the no-arg constructor, or null when that fails.
    */
   public static Object newInstance(String name)
      {
      Class<?> c = getClassSilent(name);
      if (c == null)
         return null;
      try
         {
         return c.getDeclaredConstructor().newInstance();
         }
      catch (Exception ex)
         {
         LOG.warn("Can't create " + name, ex);
         return null;
         }
      }

   private static Class<?> load(String name) throws ClassNotFoundException
      {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl != null)
         {
         try
            {
            return Class.forName(name, true, cl);
            }
         catch (ClassNotFoundException ex)
            {
            // try our own loader
            }
         }
      return Class.forName(name);
      }

   private static final Logger LOG = Logger.getLogger(ClassUtil.class);
   }
