/*
 * Checks what the Console panel shows. The text of a log event carries the licence user and
 * expiry, taken from a licence registered in Elixir. The Designer log model also receives lines
 * once logging starts from the home's configuration. Each test puts back the Elixir instances or
 * the system property it changed.
 */
package com.alvator.arch

import java.awt.Image

import com.alvator.arch.licence.{ILicence, ILicenceHolder}
import com.alvator.arch.log.LogModel
import com.alvator.util.Logging
import org.apache.log4j.{Level, Logger}
import org.apache.log4j.spi.LoggingEvent
import org.junit.Test
import org.junit.Assert._

class ConsolePanelTest {
  @Test def theLogHeaderShowsTheLicenceUserAndExpiry() {
    val licence = new ILicence {
      // Looking up any key other than user or expiry throws NoSuchElementException, which fails
      // the test.
      def getProperty(key: String) = Map("user" -> "ann", "expiry" -> "2030-01-01")(key)
      def getKeys = Array("user", "expiry")
      def ensureValid() {}
    }
    Elixir.registerInstance(classOf[ILicenceHolder], new ILicenceHolder { def getLicence = licence })
    Elixir.registerInstance(classOf[IApplication], new DefaultUserTestApp)
    // a log model (there is one once any test has run Logging.initLogger) loads its columns through the user
    Elixir.registerInstance(classOf[IUser], new DefaultUser(new DefaultUserTestApp))
    try {
      // The event's logger, level and message are arbitrary; only the licence part of the text is
      // checked.
      val ev = new LoggingEvent("x", Logger.getLogger("x"), Level.INFO, "msg", null)
      val text = new ConsolePanel().getText(ev)
      assertTrue(text, text.contains("User: ann"))
      assertTrue(text, text.contains("Expiry: 2030-01-01"))
    } finally {
      // Registering null removes these instances, so later tests in the same JVM do not see them.
      Elixir.registerInstance(classOf[ILicenceHolder], null)
      Elixir.registerInstance(classOf[IApplication], null)
      Elixir.registerInstance(classOf[IUser], null)
    }
  }

  /** The home's log configuration, read as the designer starts, feeds a log the Console lists. */
  @Test def theHomesLogConfigurationFeedsTheConsole() {
    val oldHome = System.getProperty("elixir.home")
    try {
      System.setProperty("elixir.home", "home")
      Logging.initLogger()
      Logger.getLogger(classOf[DesignerApplication]).info("designer line")
      // The get throws when no log model is named Designer, which fails the test.
      val log = LogModel.getLogModels.find(_.toString == "Designer").get
      val lines = (0 until log.getRowCount).map(log.getLoggingEvent(_).getRenderedMessage)
      // containsSlice needs the two messages next to each other and in this order.
      assertTrue(lines.toString, lines.containsSlice(Seq("Log4J logging enabled", "designer line")))
    } finally {
      // Restores the earlier state exactly: the property is cleared if it was unset, since
      // setProperty rejects a null value.
      if (oldHome == null) System.clearProperty("elixir.home") else System.setProperty("elixir.home", oldHome)
    }
  }
}
