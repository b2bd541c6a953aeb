/*
 * A servlet front controller whose companion object holds state shared by every request. init
 * stores the web app's context path and real file root, and the hostname is read once from the
 * actor system's configuration. service redirects any request whose local name differs from a
 * non-empty configured hostname to the same URL on that host. Other requests go on to
 * AsyncWebServlet, while dispatch routes on the last path segment.
 */
package com.alvator.v2
package webapp

import akka.actor.ActorSystem
import com.alvator.arch.{Elixir, LoggingHelper2, Path}
import com.alvator.http.server.{AsyncWebServlet, HtmlHelper, Request, Response}
import java.io.File
import javax.servlet.http.HttpServletRequest

object TopController extends Serializable {
  /**
   * Set only by a TopController's init, so until then webapp reads null and fileroot reads None.
   */
  private var _webapp: Path = _
  private var _fileroot: Option[File] = None

  def webapp = _webapp
  def fileroot = _fileroot

  val system = Elixir.get(classOf[ActorSystem])
  /**
   * Evaluated when the object is first used, and getConfig throws if this config path is absent.
   */
  val config = system.settings.config.getConfig("elixir.web.top-controller")
  val hostname = (config getString "hostname").trim

  def getOriginalUrl(request: HttpServletRequest) = {
    val requestURL = request.getRequestURL
    val url = Option(request.getQueryString) match {
      case Some(queryString) => requestURL.append('?').append(queryString).toString
      case None => requestURL.toString
    }
    new java.net.URL(url)
  }

  import java.net.URL
  def changeHost(url: URL, hostname: String) = new URL(url.getProtocol, hostname, url.getPort, url.getFile)

}

import javax.servlet.ServletConfig
class TopController extends AsyncWebServlet with LoggingHelper2 {
  val config = system.settings.config.getConfig("elixir.web.top-controller")
  val ambience = TopController.system

  import scala.util.DynamicVariable
  /**
   * Holds the current request only while service runs, via withValue, and is null otherwise.
   */
  private val httpRequest = new DynamicVariable[HttpServletRequest](null)//TODO is this really helpful?

  override def init(config: ServletConfig) {
    TopController._webapp = Path(config.getServletContext.getContextPath)
    TopController._fileroot = Option(config.getServletContext getRealPath "/") map (new java.io.File(_))
    log info s"init webapp=${TopController.webapp} fileroot=${TopController.fileroot}"
  }

  import javax.servlet.http.HttpServletResponse
  override def service(request: HttpServletRequest, response: HttpServletResponse) = httpRequest.withValue(request) {
    // An empty configured hostname turns the redirect check off.
    if (!TopController.hostname.isEmpty && request.getLocalName != TopController.hostname) {
      log info s"Redirecting request with hostname ${request.getLocalName} to ${TopController.hostname}"
      val redirectTo = TopController.changeHost(TopController.getOriginalUrl(request), TopController.hostname).toString
      // encodeRedirectURL can add the session id to the URL when the container needs it.
      val url = response.encodeRedirectURL(HtmlHelper safeRedirect redirectTo)
      response sendRedirect url
    }
    else super.service(request, response)
  }

  import scala.concurrent.Future
  /**
   * The path parts are reversed so the match looks at the last segment, so "a/b/go" has "go" at
   * the head.
   */
  protected def dispatch(request: Request): Future[Response] = request.path.parts.reverse match {
    case "dm" :: _ | "id" :: _ | "go" :: _ => ???
    case _ => handleRest(request)
  }
  //TODO move handle___ methods elsewhere
  protected def handleRest(request: Request): Future[Response] = ???
}
