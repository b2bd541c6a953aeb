/*
 * Answers every request with an OK response, whatever the request holds.
 */
package com.alvator.v2.webapp.domain

import com.alvator.arch.LoggingHelper2
import com.alvator.http.server.{OkResponse, Request, Response, WebServlet}

class AliveResponder extends WebServlet with LoggingHelper2 {
  def dispatch(request: Request): Response = {
    OkResponse()
  }
}
