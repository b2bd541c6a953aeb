package com.alvator.v2.zook

import java.io.{File, FileWriter}
import java.net.{ServerSocket, Socket}
import java.nio.file.Files

import org.apache.zookeeper.server.{ServerConfig, ZooKeeperServerMain}

/**
 * One ZooKeeper server per test JVM, on a free localhost port in a temp folder. user.home points
 * at a temp folder whose .alvator/zookeeper.properties names that server and the test domains,
 * so ZKProperties (read once) sees it. The server runs until the JVM ends: a client that loses
 * it would end the JVM (ChainBase.forceExit).
 */
object ZKTestServer {
  val home = Files.createTempDirectory("zkhome").toFile
  val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  val hosts = "localhost:" + port

  java.lang.System.setProperty("zookeeper.admin.enableServer", "false")
  java.lang.System.setProperty("user.home", home.getPath)
  new File(home, "sysprefs/.systemPrefs").mkdirs()   // the JDK takes the root only if this exists
  java.lang.System.setProperty("java.util.prefs.systemRoot", new File(home, "sysprefs").getPath)
  java.lang.System.setProperty("java.util.prefs.userRoot", new File(home, "userprefs").getPath)
  new File(home, ".alvator").mkdirs()
  private val w = new FileWriter(new File(home, ".alvator/zookeeper.properties"))
  try w.write(s"hosts=$hosts\ntimeout=5000\n" + (1 to 9).map(i => s"domain.test$i=key$i\n").mkString)
  finally w.close()

  // Locals only: the server thread must not touch this object while it is still initialising.
  locally {
    val config = new ServerConfig
    config.parse(Array(port.toString, Files.createTempDirectory("zkdata").toString))
    val thread = new Thread(new Runnable { def run() = new ZooKeeperServerMain().runFromConfig(config) })
    thread.setDaemon(true)
    thread.start()
  }
  waitForPort()

  private def waitForPort(): Unit = {
    val port = this.port
    val end = java.lang.System.currentTimeMillis + 20000
    while (java.lang.System.currentTimeMillis < end) {
      try { new Socket("localhost", port).close(); return }
      catch { case _: java.io.IOException => Thread.sleep(100) }
    }
    throw new IllegalStateException("ZooKeeper did not start on " + hosts)
  }

  /** Starts the server if needed. */
  def start(): Unit = ()
}
