package com.alvator.http.server

import javax.servlet._
import javax.servlet.http.HttpServletRequest

import com.alvator.api.VivaceSettings
import com.alvator.arch.security.Authentication

/**
 * Runs the rest of the chain as the user of the request's elx.token (cookie, header or
 * parameter), when Identity knows the token; otherwise unauthenticated.
 */
class AuthenticationFilter extends Filter {
  def init(config: FilterConfig): Unit = {}
  def destroy(): Unit = {}

  def doFilter(req: ServletRequest, resp: ServletResponse, chain: FilterChain): Unit = {
    val http = req.asInstanceOf[HttpServletRequest]
    val token = Option(http.getCookies).flatMap(_.find(_.getName == AuthUtil.TokenName)).map(_.getValue)
      .orElse(Option(http.getHeader(AuthUtil.TokenName))).orElse(Option(http.getParameter(AuthUtil.TokenName)))
      .flatMap(s => scala.util.Try(com.alvator.arch.Token(s)).toOption)
    VivaceSettings.waitFor(AuthUtil.validate(token)) match {
      case Some(creds) => Authentication.withCredentials(creds)(chain.doFilter(req, resp))
      case None => chain.doFilter(req, resp)
    }
  }
}
