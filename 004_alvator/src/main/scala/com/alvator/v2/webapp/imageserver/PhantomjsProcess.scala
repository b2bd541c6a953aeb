/*
 * Launches one PhantomJS server process and lets callers wait until it counts as running. Its
 * install directory and server URL are read from the domain's token settings when the object is
 * initialized, and an IllegalArgumentException is thrown if either is missing. start holds the
 * lock while it spawns the process and sends its output to the log. It then sleeps for the
 * start-up wait, sets the running flag and signals waitForStart. A background future clears the
 * flag when the process exits.
 */
package com.alvator.v2.webapp.imageserver

import java.io.{InputStream, OutputStream}
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.{Condition, ReentrantLock}

import com.alvator.arch.{OperatingSystem, Path}
import com.alvator.v2.zook.TokenHelper
import com.alvator.v2.LoggingHelper
import com.alvator.arch.security.Authentication

import scala.concurrent.{Future}
import scala.io.Source
import scala.sys.process.{Process, ProcessIO}

object PhantomjsProcess extends LoggingHelper {
  import scala.concurrent.ExecutionContext.Implicits.global

  private val lock: ReentrantLock = new ReentrantLock()
  private val started: Condition = lock.newCondition()
  /**
   * Read without the lock as a fast path but set under it, so repeated start calls return at once
   * once it is true.
   */
  private val running: AtomicBoolean = new AtomicBoolean()

  val startUpWait: Int = 5000

  val phantomJsHome = Path("/module/web/phantomjs-home")
  val phantomJsUrl = Path("/url/imageserver/phantomjs")

  val phantomjsCommand = if (OperatingSystem.isWindows) "phantomjs.exe" else "./phantomjs"
  val elxHome = OperatingSystem.getElxRoot

  val phantomjsHome = elxHome +
    TokenHelper.forDomain(Authentication.domain).dk.getText(phantomJsHome).
      getOrElse(throw new IllegalArgumentException("Phantomjs home not set. see zk /module/web/phantomjs-home")) +
    "/bin/"

  val phantomjsServerUrl = TokenHelper.forDomain(Authentication.domain).dk.getText(phantomJsUrl).
    getOrElse(throw new IllegalArgumentException("Phantomjs server url not set. see zk /url/imageserver/phantomjs"))

  val script = "phantomjs-server.js"

  def start(): Unit = {
    if (!running.get()) {
      try {
        lock.lock()
        // Checked again because another thread may have started the process while this one waited
        // for the lock.
        if (running.get()) return

        val commands = List(s"$phantomjsHome$script", phantomjsServerUrl)
        val process = Process( s"$phantomjsHome$phantomjsCommand", commands)

        info("Starting Phantomjs")
        info("Home: " + phantomjsHome)
        info("Script " + phantomjsHome + script)
        info("Command: " + phantomjsHome + phantomjsCommand)
        val processIO = new ProcessIO(
          (stdin: OutputStream) => {},

          (stdout: InputStream) => Source.fromInputStream(stdout).
            getLines.foreach((m: String) => info(m)),

          (stderr: InputStream) => Source.fromInputStream(stderr).
            getLines.foreach((m: String) => error(m))
        )

        val value = process.run(processIO)
        val f = Future {
          info("Phantomjs started")
          // exitValue blocks until the process ends, so this future lives as long as PhantomJS and
          // clears running afterwards, which lets start launch it again.
          warn(s"Phantomjs stopped with exit code: ${value.exitValue}")
          lock.lock()
          try running.set(false) finally lock.unlock()
        }
        f.onFailure { case e: Throwable => throw new Exception(e.getMessage) }

        // Readiness is taken for granted after a fixed 5000 ms sleep, with the lock still held, so
        // waitForStart callers block on lock() until then.
        Thread.sleep(startUpWait)

        running.compareAndSet(false, true)
        started.signalAll()

        lock.unlock()
      }
      catch {
        case e: Exception =>
          running.compareAndSet(true, false)
          error(e.getMessage)
      }
      finally {
        // The try body already unlocks on success, so this only releases the lock when an
        // exception left it held.
        if (lock.isHeldByCurrentThread) {
          lock.unlock()
        }
      }
    }
  }

  final def waitForStart(secs: Int): Boolean = {
    if (running.get) {
      return true
    }
    lock.lock()
    try {
      // Yields true if signalled within secs seconds and false on timeout.
      started.await(secs, TimeUnit.SECONDS)
    }
    finally {
      lock.unlock()
    }
  }

}
