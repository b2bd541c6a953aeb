/*
 * Decides whether a string is a URL: null is not, the two custom prefixes always are, and anything
 * else is whatever java.net.URL accepts.
 */
package com.alvator.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tells URL strings (those URLLoader reads) from file paths.
 */
public final class URLUtil
   {
   private URLUtil()
      {
      }

   public static boolean isURL(String s)
      {
      if (s == null)
         return false;
      if (s.startsWith("repository:") || s.startsWith("resource:"))
         return true;
      try
         {
         new URL(s);
         return true;
         }
      catch (MalformedURLException ex)
         {
         return false;
         }
      }
   }
