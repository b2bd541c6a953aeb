/*
 * Launches an external command without waiting for it, passing the raw string on Windows and an
 * argument array elsewhere.
 */
package com.alvator.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RuntimeEx
   {
   public static void exec(String command)
   throws IOException
      {
      if (isWindows())
         Runtime.getRuntime().exec(command);
      else
         Runtime.getRuntime().exec(splitCommand(command));
      }

   public static boolean isWindows()
      {
      return System.getProperty("os.name").contains("Windows");
      }

   public static String[] splitCommand(String command)
      {
      List<String> parts = new ArrayList<>();
      // Splits only on double quotes: "\"my prog\" \"a b\"" gives ["my prog", "a b"], with the
      // blank piece between them dropped; unquoted spaces do not separate arguments.
      for (String s : command.split("\""))
         {
         if (StringUtil.notEmpty(s))
            parts.add(s.trim());
         }
      return parts.toArray(new String[parts.size()]);
      }
   }
