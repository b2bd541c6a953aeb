package com.alvator.help

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

import com.alvator.arch.{DesignerSession, Elixir}
import com.alvator.arch.mime.{DefaultMIMEManager, IMIMEManager, MIMEEntry}
import com.alvator.arch.repository.{IRepositoryActions, RepositoryActions}
import com.alvator.util.RuntimeEx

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

  /** The shipped home opens help, and CSV, XLS, XLSX and DBF files, with the desktop's opener. */
  @Test def theShippedHomeOpensHelpAndSpreadsheetsWithTheDesktopOpener() {
    val s = new DesignerSession
    val oldHome = System.getProperty("elixir.home")
    try {
      System.setProperty("elixir.home", "home")
      Elixir.registerInstance(classOf[IMIMEManager], new DefaultMIMEManager)
      Elixir.register(classOf[IRepositoryActions], classOf[RepositoryActions])
      var run: String = null
      new HTMLHelpManager { override def exec(s: String, mimeType: String) { run = s } }.showMimeType()
      assertEquals(List("xdg-open", new File("home/help/index.html").getAbsolutePath), RuntimeEx.splitCommand(run).toList)
      for (ext <- Seq("csv", "xls", "xlsx", "dbf")) {
        val fo = s.write("a." + ext, Array[Byte]())
        assertNotNull(ext, s.explorer.getFileType(fo).getDefaultAction(fo))
      }
    } finally {
      Elixir.registerInstance(classOf[IRepositoryActions], null)
      if (oldHome == null) System.clearProperty("elixir.home") else System.setProperty("elixir.home", oldHome)
    }
  }
}
