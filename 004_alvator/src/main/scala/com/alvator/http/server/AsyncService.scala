package com.alvator.http.server

import akka.actor.Actor
import akka.pattern.pipe
import com.alvator.api.AmbienceSettings.Shutdown
import com.alvator.api.ServiceAPI.AuthenticatedRequest
import com.alvator.arch.security.Authentication

import scala.concurrent.Future

/**
 * A web service actor: it answers an AuthenticatedRequest with the Response of its routes, run
 * as the request's credentials; a thrown ErrorResponse or ExceptionResponse is the answer too.
 */
trait AsyncService { this: Actor =>
  protected def dispatch(request: Request): Future[Response]
  def handleShutdown: Unit

  def receive: Receive = {
    case AuthenticatedRequest(creds, req) =>
      val ec = context.dispatcher
      val f = Authentication.withCredentials(creds)(dispatch(req)).recover(WebServlet.thrown)(ec)
      pipe(f)(ec) to sender()
    case Shutdown => handleShutdown
  }
}
