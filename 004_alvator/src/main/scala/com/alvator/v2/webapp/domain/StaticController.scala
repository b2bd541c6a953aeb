/*
 * Servlet that serves static content per domain. service first redirects requests for the wrong
 * host, otherwise hands off to the async base class, which calls dispatch. dispatch parses the
 * path into a domain, checks the domain and licence, builds credentials, then lets the configured
 * static route produce the response. The raw servlet request is passed from service to dispatch
 * through a DynamicVariable, so dispatch must read it while service's binding is active.
 */
package com.alvator
package v2
package webapp
package domain

import scala.concurrent.Future
import scala.util.DynamicVariable

import com.alvator.http.server._
import AuthUtil._

import api.ServiceSettings
import api.ServiceAPI.IStaticRoute

import com.alvator.arch._

import javax.servlet.http._

class StaticController
extends
  AsyncWebServlet with LoggingHelper2
{

  /**
   * Holds the current servlet request only for the duration of service's withValue block; outside
   * it the value is null.
   */
  private val httpRequest = new DynamicVariable[HttpServletRequest](null)

  lazy val staticRoute: IStaticRoute = ServiceSettings.getStaticRoute

  override def service(request: HttpServletRequest, response: HttpServletResponse) {
    httpRequest.withValue(request) {
      // An empty hostname turns the redirect off; otherwise any request whose requested host name differs
      // is sent to the same URL on the configured host.
      if (DomainController.hostname.length > 0 && request.getServerName != DomainController.hostname) {
        log.info(s"Redirecting request with hostname ${request.getServerName} to ${DomainController.hostname}")
        val originalUrl = DomainController.getOriginalUrl(request)
        val redirectTo = DomainController.changeHost(originalUrl, DomainController.hostname).toString
        response.sendRedirect(response.encodeRedirectURL(HtmlHelper.safeRedirect(redirectTo)))
      } else {
        super.service(request, response)
      }
    }
  }

  /**
   * Paths that DomainPath cannot parse get a 404; missing credentials get a 401.
   */
  protected def dispatch(request: Request): Future[Response] = {
    log.debug(s"dispatch ${request.path}")

    val r = DomainPath(request.path) match {
      case Some(dp) =>
        DomainController.validateDomain(dp)
  
        DomainController.validateLicence(request, dp.domain) match {
          case Some(resp) =>
            log.info(s"validateLicence returning directly")
            // A licence failure ends dispatch here with that response, skipping credential
            // building.
            return resp
          case None =>
            log.info(s"validateLicence ok")
        }
  
        // Read before flatMap because the callback may run later on another thread, where the
        // binding from service is not in place.
        val httpreq = httpRequest.value
        buildCredentials(request, dp.domain).flatMap {
          case Some(creds) =>
            // Anonymous users are given a server session so their credentials carry its id.
            if (creds.isAnon) {
              val session = httpreq.getSession(true)
              val creds2 = creds.copy(sessionId = session.getId)
              if (session.isNew) {
                log.debug("New anonymous session")
                session.setMaxInactiveInterval(DomainController.maxInactiveIntervalSecs)
                // new sessions get their elx.token cookies cleared
                val resp = staticRoute.service(creds2, request, Map())
                // Blanks both the shared token cookie and the per-domain one, e.g. domain "acme"
                // clears elx.token and elx.token.acme.
                Future(resp.withCookies(Map("elx.token" -> "", "elx.token."+dp.domain -> "")))
              } else {
                Future(staticRoute.service(creds2, request, Map()))
              }
            } else {
              Future(staticRoute.service(creds, request, Map()))
            }
          case None =>
            Future(ErrorResponse(401, Some("Access denied")))
        }
  
      case None =>
        log.warn("Unhandled url: " + request.path)
        Future(ErrorResponse(404))
    }

    r
  }

}
