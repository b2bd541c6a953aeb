/*
 * Wraps each request so its final status can be logged: init reads the debug-in, debug and
 * threshold settings, and doFilter logs an IN line, runs the chain against a ResponseWrapper that
 * records status changes, logs an OUT line with that status, and logs elapsed milliseconds above
 * the threshold.
 */
package com.alvator.v2.http

import javax.servlet._
import javax.servlet.http.{HttpServletRequest, HttpServletResponse, HttpServletResponseWrapper}
import com.alvator.v2.LoggingHelper

class AccessFilter extends Filter with LoggingHelper {
  private var DEBUG_IN = false
  private var DEBUG    = false
  private var THRESHOLD = 5000

  def init(config: FilterConfig): Unit = {
    // Only the exact string "true" turns a flag on; a missing parameter compares as None and
    // leaves it false.
    DEBUG_IN  = Some("true")==HttpHelper.getParameter(config, "debug-in")
    DEBUG     = Some("true")==HttpHelper.getParameter(config, "debug")
    // A non-numeric threshold makes toInt throw, so init fails instead of falling back to 5000.
    THRESHOLD = HttpHelper.getParameter(config, "threshold").map(_.toInt).getOrElse(5000)
  }

  def doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain): Unit = {
    val httpRequest  = request.asInstanceOf[HttpServletRequest]
    val httpResponse = response.asInstanceOf[HttpServletResponse]
    val wrapper      = new ResponseWrapper(httpResponse)

    if(DEBUG_IN) info(s"IN ${httpRequest.getMethod}|${0}|${httpRequest.getRequestURI}|${httpRequest.getQueryString}")

    val start = System.currentTimeMillis

    // The timing covers all later filters and the servlet; if the chain throws, neither the OUT
    // line nor the elapsed time is logged.
    chain.doFilter(request, wrapper)

    val stop = System.currentTimeMillis

    if(DEBUG) info(s"OUT ${httpRequest.getMethod}|${wrapper.status}|${httpRequest.getRequestURI}|${httpRequest.getQueryString}")

    // The check is strictly greater: with a threshold of 5000, a 5000 ms request is not logged but
    // a 5001 ms one is.
    if((stop - start) > THRESHOLD) info(s"ELAPSED: ${stop - start}")
  }

  override def destroy(): Unit = {}

  // Remembers the last status code set on the wrapped response
  private class ResponseWrapper(val response: HttpServletResponse) extends HttpServletResponseWrapper(response) {
    /**
     * Starts at 200, the status a response has when nothing sets another.
     */
    private var _status = 200

    override def sendError(sc: Int): Unit = {
      this._status = sc
      super.sendError(sc)
    }

    override def sendError(sc: Int, msg: String): Unit = {
      this._status = sc
      super.sendError(sc, msg)
    }

    override def setStatus(sc: Int): Unit = {
      this._status = sc
      super.setStatus(sc)
    }

    override def sendRedirect(location: String): Unit = {
      this._status = HttpServletResponse.SC_FOUND
      super.sendRedirect(location)
    }

    def status: Int = {
      _status
    }
  }
}
