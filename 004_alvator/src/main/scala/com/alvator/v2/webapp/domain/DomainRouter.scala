/*
 * Routes incoming web messages to service actors by the path under a request's domain. On
 * construction the router reads the elixir.web config, starts a round-robin pool for static
 * content, builds one child per configured service as a RouteMatcher, and queues RegisterService
 * messages for locally created web services. Each authenticated request is split into domain and
 * parts, matched against the service prefixes, checked against access control and forwarded with
 * the matched segments descended. Unmatched paths fall back to the static pool, and denied ones
 * get a 404.
 */
package com.alvator.v2.webapp.domain

import akka.actor._
import akka.routing.RoundRobinPool
import com.alvator.api.AmbienceSettings.Shutdown
import com.alvator.api.ServiceAPI.{AuthenticatedRequest, RegisterService, StaticRequest}
import com.alvator.api.ShutdownHandler
import com.alvator.arch.util.ActorUtil._
import com.alvator.arch.{Credentials, Domain, Elixir, LoggingHelper2, Path}
import com.alvator.http.server.ErrorResponse
import com.typesafe.config.Config

import scala.collection.JavaConverters._

case class DomainPath(domain : Domain, parts : List[String])
object DomainPath {
  /**
   * The last element of path.parts becomes the domain and the rest, reversed, become parts; a path
   * with no parts gives None.
   */
  def apply(path: Path) : Option[DomainPath] = path.parts.reverse match {
    case d :: rest => Some(DomainPath(new Domain(d), rest))
    case _ => None
  }
}

case class RouteMatcher(path : Path, actor : ActorRef) {
  val parts : List[String] = path.parts.reverse

  def matches(dp : DomainPath) : Boolean = {
    // Prefix test: an empty matcher path matches every DomainPath, and a dp.parts shorter than
    // parts fails because take returns fewer elements.
    dp.parts.take(parts.length) == parts
  }
}

class DomainRouter extends Actor with ShutdownHandler with LoggingHelper2 {
  val config: Config = context.system.settings.config.getConfig("elixir.web")
  val services: Config = config.getConfig("service")
  val staticRouteConfig: Config = config.getConfig("static-route")
  val accessControl = new AccessControl(config.getConfig("access-control"))
  val actors: Int = staticRouteConfig.getInt("actors")

  /**
   * Built before routeMatchers because lookup falls back to this pool when no matcher fits.
   */
  val StaticRouteService : ActorRef =
      buildChild(Props[StaticRouteService].withRouter(
          RoundRobinPool(nrOfInstances = actors)), "StaticRoute")

  val routeMatchers : Array[RouteMatcher] = loadConfiguration()
  startWebServices()

  /**
   * A service entry that createActorConfig cannot turn into props throws, which fails the router's
   * construction.
   */
  def buildChild(name:String) : ActorRef = createActorConfig(name, services.getConfig(name)) match {
    case Some(acfg) =>  buildChild(acfg.props, acfg.name)
    case None => throw new IllegalStateException(s"Can't load web service: $name")
  }

  def loadConfiguration() : Array[RouteMatcher] = {
    // Each key under service becomes one child; lookup takes the first matching entry in this
    // array's order.
    config.getObject("service").keySet().asScala.map(name => {
      val actor = buildChild(name)
      val path = Path(services.getString(s"$name.url"))
      RouteMatcher(path, actor)
    }).toArray
  }

  /// LOCAL services
  def startWebServices() : Unit = {
    val system = Elixir.get(classOf[ActorSystem])

    log.info("Starting web services")
    val config = system.settings.config.getConfig("elixir.web.domain-router")
    val webservices = config.getConfig("local-web-services")
    config.getObject("local-web-services").keySet().asScala.foreach(s => {
      val cfg: Config = webservices.getConfig(s)
      createActor(system, s, cfg) match {
        case Some(ref) =>
          val path = Path(cfg.getString("path"))
          log.info(s"Assigning Web Service $s to $path")
          // Sent to self, so registration is handled only after construction ends, through the
          // same lookup used for requests; entries for which createActor gives None are skipped
          // without a log line.
          self ! RegisterService(path, ref)

        case None =>
      }
    })
  }

  def receive: PartialFunction[Any, Unit] = {

    case RegisterService(pathPrefix, actor) =>
      log.info(s"RegisterService(" + pathPrefix + "," + actor.path + ")")
      // The placeholder domain lets the bare prefix be split like a request path, whose first
      // reversed element is the domain.
      DomainPath(Path("<domain>") / pathPrefix) match {
        case Some(dp) =>
          val route = lookup(dp)
          // route.depth counts the domain segment, which pathPrefix lacks, so one less is
          // descended; a two-part matcher gives depth 3 and the prefix descends by 2.
          val msg = RegisterService(pathPrefix.descend(route.depth - 1), actor)
          route.actor forward msg

        case None =>
          log.error(s"Unable to register service - invalid DomainPath for $pathPrefix")
      }

    case AuthenticatedRequest(creds, req) =>
      DomainPath(req.path) match {
        case Some(dp) =>
          isAllowed(creds, dp, lookup(dp)) match {
            case Some(route) =>
              log.debug(s"route ${req.path} -> ${route.actor.path}")
              val msg = AuthenticatedRequest(creds, req.descend(route.depth))
              // forward keeps the original sender, so the service replies straight to the
              // requester.
              route.actor forward msg

            case _ =>
              // Access denial also ends here, so callers see 404 rather than a distinct refusal.
              log.info("Not found: " + req.path.toString)
              sender() ! ErrorResponse(404)
          }

        case None =>
          log.warn("Unhandled url: " + req.path.toString)
          sender() ! ErrorResponse(404)
      }

    case req : StaticRequest =>
        // Map static content to proper route
        StaticRouteService forward req

    case Shutdown =>
      handleShutdown
  }

  def isAllowed(creds : Credentials, dp : DomainPath, route : Route) : Option[Route] = {
    // Admin credentials skip the access-control check.
    if (creds.isAdmin)
      Some(route)
    else {
      if (accessControl.allowed(creds, dp)) Some(route) else {
        log.info(s"User ${creds.username} cannot access $dp")
        None
      }
    }
  }

  override def supervisorStrategy: OneForOneStrategy = {
    def decider: SupervisorStrategy.Decider = {
      case ex: Exception =>
        log.error(s"Supervisor detected: $ex resuming...")
        SupervisorStrategy.Resume
    }

    // -1 sets no retry limit; any Exception resumes the failing child with its state kept.
    OneForOneStrategy(-1)(decider)
  }

  private def lookup(dp : DomainPath) : Route = {
    routeMatchers.find(_.matches(dp)) match {
      // The added 1 counts the domain segment: a matcher url with two parts gives depth 3, while
      // the static fallback gives depth 1.
      case Some(rm) => Route(dp.domain, rm.actor, rm.parts.length + 1)
      case None => Route(dp.domain, StaticRouteService, 1)
    }
  }
}
