/*
 * Logs a caller off a domain: the POST handlers resolve credentials, send a Logout to the identity
 * root for each distinct token in elx.token cookies and audit each such cookie, then redirect or
 * answer OK. The redirect handler blanks those cookies and follows a ret target only when it is
 * relative.
 */
package com.alvator.v2.webapp.identity

import java.net.{URI, URISyntaxException}
import javax.servlet.http.{HttpServletRequest, HttpServletResponse, HttpSession}

import scala.collection.mutable._
import scala.collection.JavaConversions._
import scala.util.DynamicVariable
import com.alvator.arch.{Audit, Domain, Token}
import com.alvator.arch.LoggingHelper2
import com.alvator.api.{AuditAPI, IdentityAPI, IdentitySettings, VivaceSettings}
import com.alvator.http.server.{OkResponse, RedirectResponse, StepMethodHandler, WebServlet}
import com.alvator.v2.webapp.domain.DomainController
import com.alvator.http.server.AuthUtil

class DomainLogoff extends WebServlet with StepMethodHandler with LoggingHelper2 {

  /**
   * Bound only while service runs; it holds null when the request has no existing session, since
   * getSession(false) never creates one.
   */
  val session = new DynamicVariable[HttpSession](null)

  val CAM = new AuditAPI.ComponentAuditMessage(new AuditAPI.Component("WebApps", "DomainLogoff"))

  override def service(request: HttpServletRequest, response: HttpServletResponse) = {

    session.withValue(request.getSession(false)) {
      super.service(request, response)
    }
  }

  private def localTarget(target: String): Option[String] = {
    try {
      val uri = new URI(target)
      if (uri.getScheme == null && uri.getRawAuthority == null) Some(target) else None
    } catch {
      case _: URISyntaxException => None
    }
  }

  def validate(domain: Domain) = {
    if(!VivaceSettings.getVivaceClients().contains(domain)) {
      halt(404)
    }
  }

  get("/"){
    val redirectTo = DomainController.getRootPage()
    debug(s"redirecting to: $redirectTo")
    RedirectResponse(redirectTo.toString())
  }

  // Logs out every distinct token found in the elx.token* cookies and returns the cookie names to clear
  def doLogoff(domain: Domain) = {
    info(s"Logging off from $domain")
    // Without credentials nothing is logged out or audited and an empty list is returned, so no
    // cookies get cleared.
    VivaceSettings.waitFor(AuthUtil.buildCredentials(request, domain)) match {
      case Some(creds) =>
        val identity = IdentitySettings.getIdentityRoot()
        val cookies = new ListBuffer[String]
        val handled = new HashSet[Token]
        for(c <- request.cookies()) {
          if(c._1.startsWith("elx.token")) {
            log.info(s"LoggingOff cookie: ${c._1}")
            val token = Token(c._2)
            // Two cookies carrying the same token send one Logout, but each cookie still gets its
            // own audit record.
            if(!handled.contains(token)) {
              identity ! IdentityAPI.Logout(token)
              handled += token
            }
            val action = AuditAPI.Success("", "logoff", domain.name)
            Audit.record(CAM(domain.name, creds.username, action))
            cookies += c._1
          }
        }
        // Added even when no cookie matched; a repeated name collapses later when the list becomes
        // a map.
        cookies += "elx.token"
        cookies.toList
      case _ => List[String]()
    }
  }

  post("/:domain"){
    val domain = new Domain(params(":domain"))
    val cookies = doLogoff(domain)
    debug(s"params=$params")
    val ret = params.get("ret")
    val redirectTo = ret.flatMap(localTarget).getOrElse(DomainController.getLogonPage(domain).toString())
    debug(s"redirecting to: $redirectTo")
    val resp = RedirectResponse(redirectTo)
    // Each logged-off cookie name is paired with an empty value.
    resp.withCookies(cookies.map(s => s -> "").toMap)
  }

  post("/:domain/designer-logoff"){
    // The returned cookie names are not used here.
    doLogoff(new Domain(params(":domain")))
    OkResponse()
  }
}
