/*
 * Sets up log4j once at startup, either from an XML configuration file or, when none is found,
 * from code that builds a console appender and three LogModelAppender instances. initLogger asks
 * getLogConfigFile for a file and hands it to DOMConfigurator, optionally watched for edits.
 * Otherwise it falls back to setupDefaultLogger, whose root level and console threshold come from
 * getLevel. Any exception during this setup ends the process with exit status -1, and only
 * afterwards does initLogger fetch its own logger, so its startup messages go through whichever
 * setup won.
 */
package com.alvator.util;

import com.alvator.arch.Elixir;
import com.alvator.arch.log.LogModelAppender;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Logging helpers for Elixir.
 */
public class Logging
   {
   /**
    * Configure logging from the configuration file, or with defaults if none is found.
    */
   public static void initLogger()
      {
      initLogger(false);
      }


   /**
    * Configure logging from the configuration file, or with defaults if none is found.
    * 
    * @param watch watch the configuration file for changes
    */
   public static void initLogger(boolean watch)
      {
      boolean configFound = false;
      try
         {
         File f = getLogConfigFile();
         if (f != null)
            {
            if (watch)
               DOMConfigurator.configureAndWatch(f.getAbsolutePath());
            else
               DOMConfigurator.configure(f.getAbsolutePath());
            configFound = true;
            }
         else
            {
            setupDefaultLogger();
            }
         }
      catch (Exception ex) {
         System.out.println("main Exception: " + ex);
         ex.printStackTrace();
         System.exit(-1);
         }

      m_Log = Logger.getLogger(Logging.class);
      m_Log.info("Log4J logging enabled");
      if (!configFound)
         m_Log.warn("No log configuration found, using defaults");
      }


   public static void setupDefaultLogger()
      {
      Logger root = Logger.getRootLogger();
      // Defaults to WARN, so DEBUG and INFO events from loggers that inherit the root level are
      // discarded before any appender threshold is consulted, including the InternalLog DEBUG
      // threshold below.
      root.setLevel(getLevel());

      // STDOUT logger
      ConsoleAppender appender = new ConsoleAppender();
      appender.setName("STDOUT");
      appender.setLayout(new PatternLayout("%r %-5p %c - %m%n"));
      appender.setThreshold(getLevel());
      appender.activateOptions();
      root.addAppender(appender);

      // special JavaScript logger
      LogModelAppender js = new LogModelAppender();
      js.setName("JavaScriptLog");
      js.setThreshold(Level.INFO);
      js.setHistory(100);
      js.activateOptions();
      // Both loggers keep log4j's default additivity, so their events also reach the root
      // appenders added here as well as JavaScriptLog.
      Logger.getLogger("JavaScript").addAppender(js);
      Logger.getLogger("com.alvator.js").addAppender(js);

      // special user logger
      LogModelAppender user = new LogModelAppender();
      user.setName("UserLog");
      user.setThreshold(Level.WARN);
      user.setHistory(100);
      user.activateOptions();
      root.addAppender(user);

      // special internal logger
      LogModelAppender internal = new LogModelAppender();
      internal.setName("InternalLog");
      internal.setThreshold(Level.DEBUG);
      internal.setHistory(500);
      internal.activateOptions();
      root.addAppender(internal);

      // Pins these two logger names at WARN, so their INFO and DEBUG output is cut even when
      // elixir.log.level asks for debug.
      Logger.getLogger("httpclient").setLevel(Level.WARN);
      Logger.getLogger("org.apache.commons.httpclient").setLevel(Level.WARN);
      }


   private static File getLogConfigFile()
      {
      try
         {
         // A property naming a missing file is ignored and the search falls through to
         // log-config.xml in the configuration directory; exceptions while reading the property
         // are swallowed.
         String name = System.getProperty(LOG_CONFIG);
         if (StringUtil.notEmpty(name))
            {
            File f = new File(name);
            if (f.exists())
               return f;
            }
         }
      catch (Exception e)
         {
         }
      File f = new File(Elixir.getConfigDir(), "log-config.xml");
      if (f.exists())
         return f;
      return null;
      }


   private static Level getLevel()
      {
      // Only the exact lowercase words error, warn, info and debug are recognised; absence or any
      // other value, such as "INFO", yields WARN.
      String level = System.getProperty("elixir.log.level");
      if (level != null)
         {
         if ("error".equals(level))
            return Level.ERROR;
         if ("warn".equals(level))
            return Level.WARN;
         if ("info".equals(level))
            return Level.INFO;
         if ("debug".equals(level))
            return Level.DEBUG;
         }
      return Level.WARN;
      }

   public final static String LOG_CONFIG = "elixir.log.config";

   private static Logger m_Log;
   }
