/*
 * Serves a domain's Vivace data over the web. lookup keeps one actor per domain, created on first
 * use. Each actor sends a GET's path to that domain's Vivace client and replies with the text or
 * an error status.
 */
package com.alvator.domain

import akka.actor.{Actor, ActorRef, Props}
import akka.pattern.pipe
import com.alvator.api.ServiceAPI.AuthenticatedRequest
import com.alvator.api.VivaceAPI.{GetData, GetDataResponse}
import com.alvator.api.VivaceSettings
import com.alvator.arch.{Domain, Elixir}
import com.alvator.ask._
import com.alvator.http.server.{ErrorResponse, Response, StringResponse}

import scala.concurrent.Future

/**
 * The domain manager's view of a domain's Vivace data: GET <path> answers the node's text.
 */
object VivaceService {
  private val services = scala.collection.mutable.Map[Domain, ActorRef]()

  /**
   * Synchronized so two first lookups for one domain cannot both create an actor. Each name is
   * unique per domain, e.g. vivace-service-sales.
   */
  def lookup(domain: Domain): ActorRef = services.synchronized(services.getOrElseUpdate(domain,
    Elixir.get(classOf[akka.actor.ActorSystem]).actorOf(Props(classOf[VivaceService], domain), "vivace-service-" + domain.name)))
}

class VivaceService(domain: Domain) extends Actor {
  import context.dispatcher
  import VivaceSettings.DefaultTimeout

  def receive = {
    case AuthenticatedRequest(creds, req) if req.method == "GET" =>
      val reply: Future[GetDataResponse] = VivaceSettings.getVivaceClient(domain) ? GetData(req.path)
      // A missing node becomes 404, and found data is decoded as UTF-8 text. A failed ask fails
      // the piped Future, so the sender gets a Status.Failure.
      reply.map(_.optData.fold[Response](ErrorResponse(404))(d => StringResponse("text/plain", d.data.utf8String))) pipeTo sender()
    // Any method other than GET is refused with 405.
    case AuthenticatedRequest(_, _) => sender() ! ErrorResponse(405)
  }
}
