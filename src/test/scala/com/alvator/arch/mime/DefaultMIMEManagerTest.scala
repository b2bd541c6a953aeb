/*
 * Checks that DefaultMIMEManager, finding no mimetypes file in the config folder of elixir.home,
 * falls back to a class-path resource named for the default locale's country and variant, and that
 * it matches file extensions regardless of case.
 */
package com.alvator.arch.mime

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import java.util.Locale

import org.junit.Test
import org.junit.Assert._

class DefaultMIMEManagerTest {
  @Test def theCountryAndVariantResourceIsFoundWhenTheConfigFolderHasNone() {
    val tmp = Files.createTempDirectory("mime").toFile
    new File(tmp, "config").mkdirs()
    Files.write(new File(tmp, "config/mimetypes_ZZ_TEST.xml").toPath,
      "<mime-types><mime-type name='application/x-variant'><extension>vv</extension></mime-type></mime-types>".getBytes("UTF-8"))
    val oldLocale = Locale.getDefault
    val oldHome = System.getProperty("elixir.home")
    val oldCl = Thread.currentThread.getContextClassLoader
    try {
      // elixir.home points at a home folder that was never created, so its config folder holds
      // nothing.
      System.setProperty("elixir.home", new File(tmp, "home").getPath)
      // The locale xx_ZZ_TEST supplies the ZZ and TEST parts of the resource name written above.
      Locale.setDefault(new Locale("xx", "ZZ", "TEST"))
      // The loader's only root is tmp, so config/mimetypes_ZZ_TEST.xml can only be reached as a
      // resource through this loader.
      Thread.currentThread.setContextClassLoader(new URLClassLoader(Array(tmp.toURI.toURL), null))
      val mgr = new DefaultMIMEManager
      // The upper-case a.VV still finds the entry declared with extension vv.
      assertEquals("application/x-variant", mgr.getEntryForFilename("a.VV").getMIMEType)
    } finally {
      Thread.currentThread.setContextClassLoader(oldCl)
      Locale.setDefault(oldLocale)
      if (oldHome == null) System.clearProperty("elixir.home") else System.setProperty("elixir.home", oldHome)
    }
  }
}
