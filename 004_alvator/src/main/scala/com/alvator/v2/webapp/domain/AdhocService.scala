/*
 * Routes authenticated requests to actors registered under path prefixes, forwarding them with the
 * matched parts removed and the original sender kept, or answering from the static route when none
 * matches.
 */
package com.alvator.v2.webapp.domain

import akka.actor.{Actor, ActorRef}
import com.alvator.api.AmbienceSettings.Shutdown
import com.alvator.api.ServiceAPI.{AuthenticatedRequest, RegisterService}
import com.alvator.api.{ServiceSettings, ShutdownHandler}
import com.alvator.arch.LoggingHelper2

import scala.collection.mutable.ListBuffer

class AdhocService extends Actor with ShutdownHandler with LoggingHelper2 {
  import AdhocService._

  val matchers = new ListBuffer[AdhocService.Matcher]()
  lazy val staticRoute = ServiceSettings.getStaticRoute

  def receive: Receive = {
    case RegisterService(pathPrefix, actor) =>
      log.info("Registered " + pathPrefix)
      matchers += Matcher(pathPrefix.parts.reverse, actor)

    case AuthenticatedRequest(creds, request) =>
      val parts = request.path.parts.reverse
      // Both lists are reversed, so a matcher fits when the request's parts end with its parts;
      // the earliest registered fit wins.
      val matcher = matchers.find(m => parts.startsWith(m.parts))

      if (matcher.isDefined) {
        log.info(request.path + " matches " + matcher.get.parts + " forwarding to " + matcher.get.actor.path)
        matcher.get.actor forward AuthenticatedRequest(creds, request.descend(matcher.get.parts.size))
      }
      else {
        log.info(s"${request.path} is being handled as a static route")
        // Replies directly with the static route's result; that route is fetched on first use.
        sender ! staticRoute.service(creds, request, Map.empty)
      }

    case Shutdown =>
      handleShutdown
  }
}

object AdhocService {
  case class Matcher(parts: List[String], actor: ActorRef)
}
