package com.alvator.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;

/**
 * Small helpers for local files and streams.
 */
public final class FileUtil
   {
   private FileUtil()
      {
      }

   /**
    * Closes quietly; null is ignored.
    */
   public static void close(Closeable c)
      {
      if (c == null)
         return;
      try
         {
         c.close();
         }
      catch (IOException ex)
         {
         // nothing to do
         }
      }

   /**
    * "a/b.c.txt" gives "a/b.c"; a name without a dot is returned as it is.
    */
   public static String getNameWithoutExtension(String name)
      {
      int dot = name.lastIndexOf('.');
      int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
      return dot > sep ? name.substring(0, dot) : name;
      }

   /**
    * Drops the given extension (".map") when the name ends with it.
    */
   public static String getNameWithoutExtension(String name, String ext)
      {
      return name.endsWith(ext) ? name.substring(0, name.length() - ext.length()) : name;
      }

   /**
    * Replaces (or adds) the extension; it may be given with or without its dot.
    */
   public static String setExtension(String name, String ext)
      {
      if (ext.startsWith("."))
         ext = ext.substring(1);
      return getNameWithoutExtension(name) + "." + ext;
      }

   public static String asURL(File f)
      {
      try
         {
         return f.toURI().toURL().toString();
         }
      catch (MalformedURLException ex)
         {
         throw new SoftException(ex);
         }
      }

   /**
    * A file of that name in the temporary folder (java.io.tmpdir).
    */
   public static File getTempFile(String name)
      {
      return new File(System.getProperty("java.io.tmpdir"), name);
      }

   /**
    * Copies to the end of the input; neither stream is closed.
    */
   public static void copyStream(InputStream in, OutputStream out) throws IOException
      {
      byte[] buff = new byte[8192];
      int len;
      while ((len = in.read(buff)) > 0)
         out.write(buff, 0, len);
      }

   public static void copyStream(Reader in, Writer out, boolean close) throws IOException
      {
      try
         {
         char[] buff = new char[8192];
         int len;
         while ((len = in.read(buff)) > 0)
            out.write(buff, 0, len);
         out.flush();
         }
      finally
         {
         if (close)
            {
            close(in);
            close(out);
            }
         }
      }

   /**
    * The file's text in UTF-8.
    */
   public static String load(File f) throws IOException
      {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream in = new FileInputStream(f);
      try
         {
         copyStream(in, baos);
         }
      finally
         {
         in.close();
         }
      return baos.toString("UTF-8");
      }
   }
