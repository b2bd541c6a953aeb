/*
 * Serves files from the web tree: the actor takes a request message and passes it to the
 * configured static route, which rewrites the path, returns raw bytes with a MIME type for most
 * files, and fills .html files as templates from a chain of lookups before sending them uncached.
 * A missing path and any exception inside the lookup both become a 404.
 */
package com.alvator.v2.webapp.domain

import akka.actor._

import com.alvator.api.AmbienceSettings._
import com.alvator.api.ServiceAPI._
import com.alvator.api.ServiceSettings
import com.alvator.api._
import com.alvator.arch.security._
import com.alvator.arch._
import com.alvator.v2.param.Template
import com.alvator.v2.webapp._
import com.alvator.v2.webapp.domain.DomainController._

import com.alvator.http.server._

class StaticRoute(system: ActorSystem) extends IStaticRoute with LoggingHelper2 {
  /**
   * Elixir creates registered classes through this no-argument constructor, so the ActorSystem
   * comes from Elixir.
   */
  def this() = this(Elixir.get(classOf[ActorSystem])) // Elixir creates registered classes this way
  implicit val exeCxt = system.dispatcher

  def service(creds: Credentials, request: Request, state: Map[String, String]): Response = {
    Authentication.withCredentials(creds) {
      val path = fixupWebPath(request.path)
      
      // This line runs before the try, so an exception from the root lookup is not turned into a
      // 404.
      log.debug(s"$path root is ${lookup(creds, state)("root")} state $state")
      try {
        WebTree.optData(path) match {
          case Some(data) =>
            if (path.endsWith(".html")) { // special processing for html files
              val template = Template(new String(data, "UTF-8"))
              val output = Reply.process(template substitute lookup(creds, state), state)
              log.debug(s"sent html $path length ${output.length}")

              // The output depends on credentials and state, so it is sent as nocache.
              HttpHelper.nocache(StringResponse("text/html", output))
            } else { // any other file read from the web directory
              log.debug(s"sent data $path length ${data.length}")
              // The type comes from the original request path; the rewrite keeps its tail, so the
              // extension is the same.
              ByteArrayResponse(getContentType(creds.token.domain, request.path).value, data)
            }
          case None =>
            log.debug(s"not found path=$path")
            ErrorResponse(404)
        }
      } catch {
        case e: Exception =>
          log error (s"Static resource not found for $path: $e", e)
          ErrorResponse(404)
      }
    }
  }

  /**
   * For a web path, web is followed by the current Authentication domain name and then
   * path.descend(1); other paths and empty ones come back unchanged as strings.
   */
  def fixupWebPath(path: Path) = {
    if (path.isEmpty) path.toString
    else {
      if (path.domainName == "web")
        (new Path(List("web")) / Authentication.domain.name / path.descend(1)).toString
      else path.toString
    }
  }
  
  /**
   * orElse uses the first source defined for a key, so request state overrides every later source.
   */
  def lookup(creds: Credentials, state: PartialFunction[String, String]): PartialFunction[String, String] = (
    state
    orElse WebConfiguration.lookup
    orElse CredentialsUtil.lookup(creds)
    orElse DomainController.lookup(creds)
    orElse Configuration.lookup(creds)
    orElse WebTree.i18nLookup
    orElse DomainController.userLookup(creds)
    orElse DomainController.zkLookup(creds))

  def getContentType(domain: Domain, path: Path): MimeType = {
    import MimeInfo._
    // A missing extension or an unknown mimeType falls back to DefaultMimeType.
    path.extension flatMap (getInstance(domain).mimeType(_)) getOrElse DefaultMimeType
  }

  def wrapCrossOrigin(domain: Domain, req: Request, resp: Response) = {
    DomainController.wrapCrossOrigin(domain, req, resp)
  }

  def clearCache() = DomainController.clearCache()
}

class StaticRouteService extends Actor with ShutdownHandler with LoggingHelper2 {
  implicit val exeCxt = context.dispatcher

  /**
   * Being lazy, the settings are read on the first request, not when the actor is built.
   */
  lazy val staticRoute = ServiceSettings.getStaticRoute

  def receive = {
    case AuthenticatedRequest(creds, request) =>
      // An empty state means only the shared lookups fill the template; StaticRequest's
      // customLookup takes precedence over them.
      sender ! staticRoute.service(creds, request, Map())
    case StaticRequest(creds, request, customLookup) =>
      sender ! staticRoute.service(creds, request, customLookup)
    case Shutdown => handleShutdown
  }
}
