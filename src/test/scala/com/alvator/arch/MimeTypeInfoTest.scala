/*
 * Checks that MimeTypeInfo returns an empty string rather than throwing when no mimetypes file can
 * be found, restoring elixir.home and the context class loader in finally.
 */
package com.alvator.arch

import java.net.URLClassLoader
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

class MimeTypeInfoTest {
  @Test def withoutAnyMimetypesFileLookupsAreEmptyInsteadOfFailing() {
    val oldHome = System.getProperty("elixir.home")
    val oldCl = Thread.currentThread.getContextClassLoader
    try {
      // A fresh temporary directory as elixir.home holds no config files.
      System.setProperty("elixir.home", Files.createTempDirectory("home").toString)
      // A loader with no URLs and a null parent can find none of the application's resources.
      Thread.currentThread.setContextClassLoader(new URLClassLoader(Array(), null))
      assertEquals("", new MimeTypeInfo().getMimeType("pdf"))
    } finally {
      Thread.currentThread.setContextClassLoader(oldCl)
      if (oldHome == null) System.clearProperty("elixir.home") else System.setProperty("elixir.home", oldHome)
    }
  }
}
