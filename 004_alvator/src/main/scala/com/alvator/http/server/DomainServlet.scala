package com.alvator.http.server

import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

import com.alvator.arch.Domain
import com.alvator.arch.security.Authentication
import com.alvator.v2.repository.remote.DaCapoRepository

/**
 * A servlet for signed-in users only (the authentication filter binds them): others get 401.
 * Its repository is the DaCapo repository of the user's domain.
 */
abstract class DomainServlet extends WebServlet with FileHelper {
  override def service(req: HttpServletRequest, resp: HttpServletResponse): Unit =
    if (Authentication.isAuthenticated) super.service(req, resp)
    else resp.sendError(HttpServletResponse.SC_UNAUTHORIZED)

  def domain: Domain = Authentication.domain

  def getRepository() = new DaCapoRepository(domain)
}
