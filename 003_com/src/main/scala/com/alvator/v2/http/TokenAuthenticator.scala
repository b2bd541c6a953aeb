/*
 * Authenticates each servlet request by a token before handing it on. wrap takes the token from
 * getToken, resolves its domain through TokenHelper, then logs in through IdentityHelper for that
 * domain. A subject from login runs the chain inside Authentication withSubject; a failed login
 * sends 401, and a missing token sends 400. Any Throwable, including one from the chain, is logged
 * and answered with 500.
 */
package com.alvator.v2.http

import javax.servlet.http._

import com.alvator.arch.security.Authentication
import com.alvator.v2.identity.IdentityHelper
import com.alvator.v2._
import com.alvator.v2.util.JSONFormatter
import com.alvator.v2.zook.TokenHelper

object TokenAuthenticator extends LoggingHelper {
  def wrap(request: HttpServletRequest, response: HttpServletResponse)(chain: (HttpServletRequest, HttpServletResponse) => Unit) = try
    getToken(request) match {
      case Some(myToken) =>
        val myDomain = TokenHelper getDomain myToken
        IdentityHelper forDomain myDomain login myToken match {
          // The first element of the login result is ignored; only the subject is used.
          case Some((_, mySubject)) =>
            Authentication withSubject (mySubject, () => {
              debug(JSONFormatter.build(Map("msg" -> "Access Allowed",
                "domain" -> myDomain,
                "path" -> request.getPathInfo)))
              // The chain is called inside the withSubject closure, so it runs only after a
              // successful login.
              chain(request, response)
            })
          case None => {
            val data = Map("msg" -> "Access Denied",
              "domain" -> myDomain,
              "path" -> request.getPathInfo);
            info(JSONFormatter.build(data))
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
              "Access Denied")
          }
        }
      case None => {
        val data = Map("msg" -> "No Token", "path" -> request.getPathInfo);
        info(JSONFormatter.build(data))
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No Token")
      }
    } catch {
      case e: Throwable => {
        error("Uncaught exception: " + e, e);
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          "Uncaught exception")
      }
    }

  private def getToken(request: HttpServletRequest): Option[String] = {
    val auth = request.getHeader("Authorization")
    // A prefixed Authorization header wins over elx.token. A header without the prefix falls back
    // to the parameter, then to the elx.token cookie the logon sets; None when all are missing.
    if ((auth ne null) && (auth startsWith TokenHelper.TokenPrefix))
      // The token is whatever follows the prefix, so a header holding only the prefix gives
      // Some("").
      Some(auth.substring(TokenHelper.TokenPrefix.length))
    else Option(request.getParameter("elx.token")) orElse
      Option(request.getCookies).flatMap(_.find(_.getName == "elx.token")).map(_.getValue)
  }
}
