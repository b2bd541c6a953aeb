/*
 * Servlet context listener: on startup it touches WebConfiguration, then runs AmbienceLauncher and
 * keeps the returned actor system; on shutdown it stops the launcher.
 */
package com.alvator
package v2.webapp.domain

import stage._
import com.alvator.arch._

import akka.actor._

import javax.servlet._

class ServletContextController
extends
  ServletContextListener with LoggingHelper2 
{

  private var system: Option[ActorSystem] = None

  def contextInitialized(e: ServletContextEvent): Unit = {
    log.info("Servlet context initialized")

    // force WebConfiguration to be initialized...
    WebConfiguration.product

    // Option(...) stores None if run() returns null.
    system = Option(AmbienceLauncher.run())
  }

  def contextDestroyed(e: ServletContextEvent): Unit = {
    log.info("Servlet context destroyed")
    AmbienceLauncher.stop()
  }

}
