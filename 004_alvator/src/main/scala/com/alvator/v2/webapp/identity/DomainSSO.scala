/*
 * Serves single sign-on over two routes. GET /:token sets the token as headers and cookies, then
 * redirects to a vetted "ret" URL or the domain landing page. POST /:domain/:user logs in with the
 * posted credentials, checks that account for SSOAuthentication rights, then impersonates the
 * named user and returns the new token as plain text. The current request is held in a dynamic
 * variable during service so return URLs can be compared with the server name.
 */
package com.alvator.v2.webapp.identity

import scala.concurrent.Future
import scala.util.DynamicVariable

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import akka.actor._

import com.alvator.ask._

import com.alvator.api.UserGroupAPI._
import com.alvator.api.IdentityAPI._
import com.alvator.api.DaCapoAPI._
import com.alvator.api.DaCapoSettings._
import com.alvator.api.IdentitySettings._
import com.alvator.api.UserGroupSettings._
import com.alvator.api.VivaceSettings._
import com.alvator.api.AuditAPI._

import com.alvator.arch._

import com.alvator.http.server._
import com.alvator.v2.webapp.domain.DomainController

class DomainSSO extends
  AsyncWebServlet with AsyncStepMethodHandler with LoggingHelper2 {

  val CAM = ComponentAuditMessage(Component("WebApps", "DomainSSO"))

  val SSOAuthentication = "SSOAuthentication"

  /**
   * Null outside service; isLocalTarget treats a null value as non-local.
   */
  private val httpRequest = new DynamicVariable[HttpServletRequest](null)

  // Keeps the current servlet request available while it is being handled
  override def service(request: HttpServletRequest, dontUseThis: HttpServletResponse) {
    // The binding lasts only while super.service runs on this thread, so checkSafeRet must be
    // called synchronously inside a handler.
    httpRequest.withValue(request) {
      super.service(request, dontUseThis)
    }
  }

  def checkSafeRet(s: String) = {
    // Note: this isn't 100%
    val test = s.toLowerCase.replaceAll("\\s", "")
    if (test contains "<script") {
      log.warn(s"ret includes a script so ignoring it: $s")
      None
    } else if (!isLocalTarget(s)) {
      log.warn(s"ret is not a location on this server so ignoring it: $s")
      None
    } else {
      Some(s)
    }
  }

  private def isLocalTarget(s: String): Boolean = {
    try {
      val uri = new java.net.URI(s)
      // Relative targets such as "/home?x=1" have neither a scheme nor an authority and are
      // accepted.
      if (uri.getScheme == null && uri.getRawAuthority == null) {
        true
      } else {
        val scheme = Option(uri.getScheme).map(_.toLowerCase).getOrElse("")
        // An absolute target needs an http or https scheme and a host equal to the request's
        // server name, ignoring case; "//other.host/x" has an authority but no scheme, so it fails
        // here.
        val request = httpRequest.value
        (scheme == "http" || scheme == "https") && request != null &&
          uri.getHost != null && uri.getHost.equalsIgnoreCase(request.getServerName)
      }
    } catch {
      // Malformed URIs throw while parsing and are rejected.
      case _: Exception => false
    }
  }

  def getSafeDomain(): Domain = {
    try {
      // Any exception from the parameter lookup, Domain construction or validate becomes a 404.
      validate(new Domain(params(":domain")))
    } catch {
      case _: Exception =>
        throw new ExceptionResponse(404, Some("Domain Not Found"))
    }
  }

  def validate(domain: Domain): Domain = {
	  // Only domains among the Vivace clients are served.
	  if ( !getVivaceClients.contains(domain) ) {
		  halt(404)
	  }
	  domain
  }

  // ***************************************************************************
  // Paths

  get("/:token") {

    val token = Token(params(":token"))
    val domain = token.domain
    // Lazy, so the landing page is looked up only when ret is absent or rejected.
    lazy val landingPage = DomainController.getLandingPage(domain).toString
    val returnTo = params.get("ret").flatMap(checkSafeRet).
      getOrElse(landingPage)

    log.info(s"SSO token embedded. Redirecting to $returnTo")

    val map =
      // The token goes under both a generic key and a per-domain key, each sent as a header and a
      // cookie.
      Map(("elx.token" -> token.toString), (s"elx.token.$domain" -> token.toString))

    Future(RedirectResponse(returnTo).withHeaders(map).withCookies(map))
  }

  post("/:domain/:user") {
    val domain = getSafeDomain()
    val user = params(":user")
    val username = params.getOrElse("username", "")
    val password = params.getOrElse("password", "")
    log.info(s"GET ${domain.name}/$user ret=${params.get("ret")}")

    val identity = getIdentityRoot()

    (identity.?[Credentials](Login(domain, username, password))).flatMap { creds =>
      // The login session is needed only for the rights check, so it is logged out at once;
      // creds.username is still used in audit records.
      identity ! Logout(creds.token)

      val ugd = getUserGroupClient(domain)
      (ugd.?[FunctionAllowed](IsFunctionAllowed(creds, SSOAuthentication))).flatMap { access =>
        if(access.allowed) {
          (identity.?[Credentials](Impersonate(domain, user, "elx.sso"))).map { newCreds =>
            // Impersonating an administrator is refused, audited as a Failure, and the new session
            // is logged out.
            if(newCreds.isAdmin){
              val action = Failure(newCreds.username, "logon-sso",
                "sso as administrators disallowed")
              Audit.record(CAM(domain.name, creds.username, action))
              log.info(s"SSO disallowed for administrator ${newCreds.username}")
              identity ! Logout(newCreds.token)
              ErrorResponse(400, Some("SSO disallowed for administrator accounts"))
            } else {
              val action = Success(newCreds.username, "logon-sso", newCreds.token.value)
              Audit.record(CAM(domain.name, creds.username, action))
              val dacapo = getDaCapoClient(domain)
              // Sent without waiting, so the response does not depend on it finishing.
              dacapo ! EnsureRepositoryRootsExist(newCreds)
              val token = newCreds.token.toString
              log.info(s"SSO succeeded for ${newCreds.username}")
              TextResponse(token.toString)
            }
          }
        } else {
          log.error(s"SSO Request by ${creds.username} has no $SSOAuthentication rights")
          // Wrapped in a Future so both branches give flatMap the same result type.
          Future(ErrorResponse(403, Some(s"$SSOAuthentication rights not granted")))
        }
      }
    }
  }
}
