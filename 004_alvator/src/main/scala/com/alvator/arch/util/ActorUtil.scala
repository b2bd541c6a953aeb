package com.alvator.arch.util

import akka.actor.{ActorRef, ActorSystem, Props}
import com.typesafe.config.Config
import com.alvator.v2.LoggingHelper

/**
 * Actors named in the configuration: `class` is the actor class (no-arg constructor), and the
 * optional `instances` makes it a round-robin pool of that many.
 */
object ActorUtil extends LoggingHelper {
  case class ActorConfig(props: Props, name: String)

  def createActorConfig(name: String, config: Config): Option[ActorConfig] =
    try {
      val props = Props(Class.forName(config.getString("class")))
      val instances = if (config.hasPath("instances")) config.getInt("instances") else 1
      Some(ActorConfig(if (instances > 1) props.withRouter(akka.routing.RoundRobinPool(instances)) else props, name))
    } catch {
      case e: Exception =>
        error(s"Unable to configure actor $name: $e")
        None
    }

  def createActor(system: ActorSystem, name: String, config: Config): Option[ActorRef] =
    createActorConfig(name, config) map (c => system.actorOf(c.props, c.name))
}
