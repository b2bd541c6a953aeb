/*
 * Checks the two log appenders. ActorAppender sends lines to a LogServer, which writes them into a
 * per-sender file and an errors file. ZKAppender puts each event as a JSON-style item into a queue
 * node.
 */
package com.alvator.v2.log

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

import org.apache.log4j.Logger
import org.junit.Test
import org.junit.Assert._

import com.alvator.v2.zook.{DomainKeeper, Queue, ZKTestServer, ZookHelper}

class LogServerTest {
  /**
   * Polls every 100 ms for up to 15 s until the file contains text, returning the last content
   * read, or "" if the file never appeared.
   */
  private def waitFor(f: File, text: String): String = {
    val end = java.lang.System.currentTimeMillis + 15000
    var s = ""
    while (java.lang.System.currentTimeMillis < end && !s.contains(text)) {
      Thread.sleep(100)
      if (f.exists) s = new String(Files.readAllBytes(f.toPath), "UTF-8")
    }
    s
  }

  @Test def linesSentThroughTheActorAppenderLandInTheSendersLogAndErrorsLog() {
    // A free port is found by opening a socket on port 0 and closing it again.
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    val dir = Files.createTempDirectory("logs").toFile
    LogServer.main(Array(port.toString, dir.getPath))

    val appender = new ActorAppender
    appender.setRemoteHost("localhost")
    appender.setPort(port)
    appender.setId("proc1")
    appender.activateOptions()
    val log = Logger.getLogger("logservertest")
    log.setLevel(org.apache.log4j.Level.INFO)
    log.addAppender(appender)
    try {
      log.info("an info line")
      log.error("an error line")
      // Waiting for the error line, logged second, and then checking for the info line confirms
      // that both reached proc1.log.
      assertTrue(waitFor(new File(dir, "proc1.log"), "an error line").contains("an info line"))
      // errors.log should hold the error line together with the sender's id.
      assertTrue(waitFor(new File(dir, "errors.log"), "an error line").contains("proc1"))
    } finally log.removeAppender(appender)
  }

  @Test def linesSentThroughTheZKAppenderLandInTheQueue() {
    ZKTestServer.start()
    implicit val dk = ZookHelper.forDomain("test7").dk
    // The queue node is created before the appender is activated.
    dk.createIfNotExists("/module/logging", DomainKeeper.Persistent)
    val appender = new ZKAppender
    appender.setDomain("test7")
    appender.setId("proc2")
    appender.activateOptions()
    val log = Logger.getLogger("zkappendertest")
    log.addAppender(appender)
    try log.warn("a \"quoted\" line") finally log.removeAppender(appender)
    val item = new String(new Queue("/module/logging").get(), "UTF-8")
    // Quotes in the message appear escaped as \" inside the "message" field.
    assertTrue(item, item.contains("\"message\": \"a \\\"quoted\\\" line\""))
    assertTrue(item, item.contains("\"id\": \"proc2\""))
  }
}
