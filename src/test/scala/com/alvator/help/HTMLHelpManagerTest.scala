package com.alvator.help

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

import com.alvator.arch.Elixir
import com.alvator.arch.mime.{DefaultMIMEManager, IMIMEManager, MIMEEntry}

class HTMLHelpManagerTest {
  /** Where no desktop browser or JNLP opens help, the text/html program gets the help folder's index.html. */
  @Test def helpOpensIndexHtmlWithTheTextHtmlProgram() {
    val home = Files.createTempDirectory("help").toFile
    new File(home, "help").mkdirs()
    Files.write(new File(home, "help/index.html").toPath, "<html>help</html>".getBytes("UTF-8"))
    val seen = new File(home, "seen.html")
    val oldHome = System.getProperty("elixir.home")
    val oldMM = Elixir.get(classOf[IMIMEManager])
    try {
      System.setProperty("elixir.home", home.getPath)
      val mm = new DefaultMIMEManager
      val html = new MIMEEntry("text/html")
      html.setLaunchCommand("\"/bin/cp\" \"%s\" \"" + seen.getPath + "\"")
      mm.addEntry(html)
      Elixir.registerInstance(classOf[IMIMEManager], mm)
      new HTMLHelpManager().showMimeType()
      val end = System.currentTimeMillis + 10000
      while (seen.length == 0 && System.currentTimeMillis < end) Thread.sleep(50)
      assertEquals("<html>help</html>", new String(Files.readAllBytes(seen.toPath), "UTF-8"))
    } finally {
      Elixir.registerInstance(classOf[IMIMEManager], oldMM)
      if (oldHome == null) System.clearProperty("elixir.home") else System.setProperty("elixir.home", oldHome)
    }
  }
}
