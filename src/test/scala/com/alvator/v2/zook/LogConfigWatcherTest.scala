package com.alvator.v2.zook

import java.io.File
import java.nio.file.Files

import org.apache.log4j.Logger
import org.junit.Test
import org.junit.Assert._

class LogConfigWatcherTest {
  ZKTestServer.start()

  private def config(file: File) =
    <log4j:configuration xmlns:log4j="http://jakarta.apache.org/log4j/">
      <appender name="file" class="org.apache.log4j.FileAppender">
        <param name="File" value={file.getPath}/>
        <layout class="org.apache.log4j.PatternLayout"><param name="ConversionPattern" value="%m%n"/></layout>
      </appender>
      <logger name="logconfigwatchertest"><level value="info"/><appender-ref ref="file"/></logger>
    </log4j:configuration>.toString

  @Test def aChangedConfigurationIsAppliedAgain() {
    val chain = ZookHelper.forDomain("test8")
    val dir = Files.createTempDirectory("logconfig").toFile
    val (first, second) = (new File(dir, "first.log"), new File(dir, "second.log"))
    chain.dk.createIfNotExists("/logging/watched", config(first), DomainKeeper.Persistent)
    val watcher = new LogConfigWatcher("/logging/watched")(chain.dk)
    chain.links += watcher
    try {
      watcher.init(Nil)
      val log = Logger.getLogger("logconfigwatchertest")
      log.info("one")
      chain.dk.setText("/logging/watched", config(second))
      val end = java.lang.System.currentTimeMillis + 10000
      def text = if (second.exists) new String(Files.readAllBytes(second.toPath), "UTF-8") else ""
      while (!text.contains("two") && java.lang.System.currentTimeMillis < end) { log.info("two"); Thread.sleep(100) }
      assertTrue(new String(Files.readAllBytes(first.toPath), "UTF-8").contains("one"))
      assertTrue(text, text.contains("two"))
    } finally chain.links -= watcher
  }
}
