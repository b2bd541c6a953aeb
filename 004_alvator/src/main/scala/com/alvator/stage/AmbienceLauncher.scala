/*
 * Starts the actor system and the back-end service actors on the first run, and later runs return
 * the running system. stop shuts them down. Each service's actor class is read from
 * elixir.ambience.service.<name> and registered with its settings object. Vivace is started once
 * for each configured domain.
 */
package com.alvator.stage

import akka.actor.{ActorRef, ActorSystem, Props}
import com.alvator.api._
import com.alvator.arch.{Domain, Elixir}
import com.alvator.v2.LoggingHelper
import com.typesafe.config.{Config, ConfigFactory}

import scala.collection.JavaConverters._
import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * Starts the ambience of the web application: the ActorSystem (registered in Elixir) and the
 * back-end services named in elixir.ambience.service, registered with their *Settings; Vivace
 * gets one client per domain of elixir.ambience.domains.
 */
object AmbienceLauncher extends LoggingHelper {
  /**
   * Read and written only under the object's lock in run and stop.
   */
  @volatile private var system: Option[ActorSystem] = None

  def run(): ActorSystem = synchronized {
    system getOrElse {
      val config = ConfigFactory.load()
      val s = ActorSystem("elixir", config)
      // Registered before any service actor is started.
      Elixir.registerInstance(classOf[ActorSystem], s)
      val ambience = config.getConfig("elixir.ambience")
      def start(name: String, args: Any*): ActorRef =
        // Each Domain argument is appended to the actor's name: vivace with domain sales becomes
        // vivace-sales. The config argument adds nothing, so identity stays identity.
        s.actorOf(Props(Class.forName(ambience.getString(s"service.$name")), args: _*), name + args.collect { case d: Domain => "-" + d.name }.mkString)
      IdentitySettings.register(start("identity", ambience))
      UserGroupSettings.register(start("usergroup", ambience))
      LicenceSettings.register(start("licence"))
      AuditSettings.register(start("audit"))
      DaCapoSettings.register(start("dacapo", ambience))
      MailSettings.register(start("mail", ambience))
      ambience.getStringList("domains").asScala foreach { d =>
        VivaceSettings.register(Domain(d), start("vivace", ambience, Domain(d)))
      }
      info("Ambience started")
      // Set only after every service has started. If one fails, the exception leaves system as
      // None, so a later run builds a new ActorSystem.
      system = Some(s)
      s
    }
  }

  def stop(): Unit = synchronized {
    system foreach { s =>
      Await.ready(s.terminate(), 30.seconds)
      info("Ambience stopped")
    }
    // Cleared so that the next run starts a fresh system.
    system = None
  }
}
