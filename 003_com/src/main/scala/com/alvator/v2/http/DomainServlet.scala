/*
 * Base servlet that handles only authenticated requests and rejects all others with HTTP 401.
 * Subclasses get a remote repository whose client carries a domain token and a holder for the
 * current subject.
 */
package com.alvator.v2.http

import com.alvator.arch.security.{Authentication, AuthenticationInfo, BasicSubjectHolder, ISubjectHolder}
import com.alvator.v2.LoggingHelper
import com.alvator.v2.repository.Repository
import com.alvator.v2.repository.remote.{RemoteRepository, RepositoryHttpClient}
import com.alvator.v2.zook.TokenHelper

import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

abstract class DomainServlet extends WebServlet with AuthenticationInfo with LoggingHelper {
  override def service(request: HttpServletRequest, response: HttpServletResponse) =
    if (Authentication.isAuthenticated)
      super.service(request, response)
    else {
      warn("Unauthenticated access to:" + request.getPathInfo)
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED)
    }

  /**
   * Builds a new remote repository on each call.
   */
  def getRepository(): Repository = new RemoteRepository(new RepositoryHttpClient(TokenHelper forDomain domain dk, getSubjectHolder))

  /**
   * Wraps the current subject in a fresh holder on each call.
   */
  def getSubjectHolder(): ISubjectHolder = {
    val subjectHolder = new BasicSubjectHolder
    subjectHolder.setSubject(subject)
    subjectHolder
  }
}
