package com.alvator.api

import akka.actor.ActorRef
import com.alvator.arch.{Credentials, Domain, Elixir, Path}
import com.alvator.http.server.{Request, Response}

/**
 * The messages of the web services: the domain router sends each request, with the credentials
 * it runs as, to the service whose url prefix it matches.
 */
object ServiceAPI {
  /** the request parameter that picks a named timeout of elixir.web.domain-controller.async.timeout */
  val AsyncTimeout = "elx.timeout"
  /** a response header by which a service asks for the cross origin headers; never sent out */
  val CrossOriginRequestMarker = "X-Elx-Cross-Origin"

  case class AuthenticatedRequest(creds: Credentials, req: Request)
  case class RegisterService(path: Path, actor: ActorRef)
  case class StaticRequest(creds: Credentials, req: Request, state: Map[String, String])

  /**
   * Static and templated files of the web tree.
   */
  trait IStaticRoute {
    def service(creds: Credentials, request: Request, state: Map[String, String]): Response
    def lookup(creds: Credentials, state: PartialFunction[String, String]): PartialFunction[String, String]
    def wrapCrossOrigin(domain: Domain, req: Request, resp: Response): Response
    def clearCache(): Unit
  }
}

object ServiceSettings {
  /**
   * The IStaticRoute registered in Elixir, created once on first use.
   */
  def getStaticRoute: ServiceAPI.IStaticRoute = Elixir.get(classOf[ServiceAPI.IStaticRoute])
}

object AmbienceSettings {
  case object Shutdown
}

/**
 * Actors of the web services stop on AmbienceSettings.Shutdown.
 */
trait ShutdownHandler { this: akka.actor.Actor =>
  def handleShutdown: Unit = context.stop(self)

  def buildChild(props: akka.actor.Props, name: String): ActorRef = context.actorOf(props, name)
}
