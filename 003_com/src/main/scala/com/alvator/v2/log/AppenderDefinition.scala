/*
 * Builds log4j RollingFileAppenders for a given name and file, based on an XML definition read at
 * Path from a DomainKeeper if one is registered. getAppender picks the route from the definition's
 * type attribute. The type RollingFileAppender reads append, encoding, maxBackupIndex, maxFileSize
 * and pattern from the XML. Any other type, including "default" when there is no DomainKeeper,
 * falls back to fixed settings. getErrorAppender uses those same fixed settings but puts procName
 * from the MDC at the start of each line.
 */
package com.alvator.v2.log

import org.apache.log4j.RollingFileAppender
import org.apache.log4j.Appender

import com.alvator.v2.LoggingHelper
import com.alvator.v2.XMLUtil.textOrFail
import com.alvator.v2.zook.DomainKeeper
import com.alvator.arch.Elixir
import java.io.File
import org.apache.log4j.PatternLayout

object AppenderDefinition extends LoggingHelper {
  val Path = "/logging/server/appender"

  // Only ElxProcess registers a DomainKeeper; a LogServer started alone uses the default appender.
  val dk = Option(Elixir.get(classOf[DomainKeeper]))

  /**
   * Checked when the object is first accessed: with a DomainKeeper, a missing definition makes
   * that access fail, not just getAppender.
   */
  val xml: scala.xml.NodeSeq = dk.map(_.getXML(Path).getOrElse(throw new IllegalStateException(
    "Missing appender definition " + Path))).getOrElse(scala.xml.NodeSeq.Empty)

  /**
   * With no DomainKeeper the type is "default", which getAppender does not match, so it logs a
   * warning and uses getDefaultAppender.
   */
  val appenderType = if (dk.isEmpty) "default" else textOrFail(xml, "@type")
  info("Loaded appender definition " + appenderType)
  
  def getAppender(id: String, file: File): Appender = {
    var rollingFileAppender: Appender = null
    if ("RollingFileAppender".equals(appenderType)) {
      rollingFileAppender = getRollingFileAppender(id, file)
    } else {
      warn("Appender type " + appenderType + " not known, using default")
      rollingFileAppender = getDefaultAppender(id, file)
    }
    rollingFileAppender
  }

  def getRollingFileAppender(id: String, file: File): Appender = {
    val appender = new RollingFileAppender
    appender.setName(id)
    appender.setFile(file.getAbsolutePath)
    // Any text other than exactly "true", including a missing element, gives append false, so the
    // file starts over when it is opened.
    appender.setAppend("true".equals((xml \ "append").text))
    appender.setEncoding((xml \ "encoding").text)
    // A missing or non-numeric maxBackupIndex makes toInt throw NumberFormatException, and no
    // appender is returned.
    appender.setMaxBackupIndex((xml \ "maxBackupIndex").text.toInt)
    appender.setMaxFileSize((xml \ "maxFileSize").text)
    appender.setLayout(new PatternLayout((xml \ "pattern").text))
    // The appender opens its file here, after every setting has been applied.
    appender.activateOptions()
    appender
  }

  def getDefaultAppender(id: String, file: File): Appender = {
    val appender = new RollingFileAppender
    appender.setName(id)
    appender.setFile(file.getAbsolutePath)
    appender.setAppend(true)
    appender.setEncoding("UTF-8")
    appender.setMaxBackupIndex(5)
    // Keeps at most five 500KB backups beside the active file.
    appender.setMaxFileSize("500KB")
    appender.setLayout(new PatternLayout("%d{ISO8601},%t,%-5p, %c{2} - %m%n"))
    appender.activateOptions()
    appender
  }
  
  /*
   * Error appender. Each line is prefixed with the procName value
   * taken from the MDC.
   */
  def getErrorAppender(id: String, file: File): Appender = {
    val appender = new RollingFileAppender
    appender.setName(id)
    appender.setFile(file.getAbsolutePath)
    appender.setAppend(true)
    appender.setEncoding("UTF-8")
    appender.setMaxBackupIndex(5)
    appender.setMaxFileSize("500KB")
    appender.setLayout(new PatternLayout("%X{procName},%d{ISO8601},%t,%-5p, %c{2} - %m%n"))
    appender.activateOptions()
    appender
  }

}
