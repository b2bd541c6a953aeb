package com.alvator.http.server

import java.util.concurrent.TimeUnit
import javax.servlet.http.{HttpServlet, HttpServletRequest, HttpServletResponse}

import akka.actor.ActorSystem
import com.alvator.arch.Elixir
import com.alvator.v2.LoggingHelper

import scala.concurrent.{ExecutionContext, Future}
import scala.util.{Failure, Success}

/**
 * A servlet whose dispatch answers later: the request goes async and is completed with the
 * Response of the Future. It runs on the dispatcher of the ActorSystem registered in Elixir.
 */
abstract class AsyncWebServlet extends HttpServlet {
  val system: ActorSystem = Elixir.get(classOf[ActorSystem])
  implicit val exeCxt: ExecutionContext = system.dispatcher

  protected def dispatch(request: Request): Future[Response]

  override def service(req: HttpServletRequest, resp: HttpServletResponse): Unit = {
    val future = try dispatch(Request(req)) catch { case e: Throwable => Future.failed(e) }
    val contextPath = req.getContextPath
    val async = req.startAsync()
    async.setTimeout(TimeUnit.MINUTES.toMillis(10))
    future onComplete { result =>
      try {
        val r = result match {
          case Success(r) => r
          case Failure(e) => WebServlet.thrown.applyOrElse(e, (e: Throwable) => {
            AsyncWebServlet.error(s"${req.getRequestURI}: $e", e)
            InternalServerErrorResponse()
          })
        }
        WebServlet.write(contextPath, async.getResponse.asInstanceOf[HttpServletResponse], r)
      } finally async.complete()
    }
  }
}

object AsyncWebServlet extends LoggingHelper
