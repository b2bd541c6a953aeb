/*
 * For each HEAD, GET, PUT, POST or DELETE request from the container, this builds an
 * HttpRequestContext from the path info and the "mode" parameter and runs the matching
 * context-taking handler inside wrap. Subclasses override only those handlers. Each handler does
 * nothing by default, so a verb a subclass leaves alone writes nothing. wrap logs any Throwable
 * and sends an error status through the context: the code of an ElxServletError, else 400.
 */
package com.alvator.v2.http

import java.io.IOException
import javax.servlet.ServletException
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import com.alvator.v2.LoggingHelper

/** Any originated by design Servlet error
  */
class ElxServletError(val code: Int, val cause: Throwable) extends RuntimeException("ElxServletError[" + code + "]", cause) {
  /**
   * Passes a null cause, so the exception carries only the status code that wrap sends as the HTTP
   * status.
   */
  def this(code: Int) = this(code, null)
}

/** ELX abstraction of Servlet architecture
  *
  * @see [[javax.servlet.http.HttpServlet]]
  */
abstract class ElxServlet extends HttpServlet with LoggingHelper {
  /**
   * doOptions and doTrace are not overridden, so they keep HttpServlet's own behaviour and skip
   * wrap.
   */
  override def doHead(request: HttpServletRequest, response: HttpServletResponse): Unit = wrap(buildContext(request, response), doHead)
  override def doGet(request: HttpServletRequest, response: HttpServletResponse): Unit = wrap(buildContext(request, response), doGet)
  override def doPut(request: HttpServletRequest, response: HttpServletResponse): Unit = wrap(buildContext(request, response), doPut)
  override def doPost(request: HttpServletRequest, response: HttpServletResponse): Unit = wrap(buildContext(request, response), doPost)
  override def doDelete(request: HttpServletRequest, response: HttpServletResponse): Unit = wrap(buildContext(request, response), doDelete)
  @throws[IOException]
  @throws[ServletException]
  def doHead(cxt: HttpRequestContext): Unit = {}
  @throws[IOException]
  @throws[ServletException]
  def doGet(cxt: HttpRequestContext): Unit = {}
  @throws[IOException]
  @throws[ServletException]
  def doPut(cxt: HttpRequestContext): Unit = {}
  @throws[IOException]
  @throws[ServletException]
  def doPost(cxt: HttpRequestContext): Unit = {}
  @throws[IOException]
  @throws[ServletException]
  def doDelete(cxt: HttpRequestContext): Unit = {}
  /**
   * Any Throwable from the handler is logged and answered with the exception text and status 400,
   * or an ElxServletError's own code. So no error reaches the container.
   */
  protected def wrap(cxt: HttpRequestContext, code: HttpRequestContext => Unit): Unit = {
    try code(cxt)
    catch {
      case e: Throwable =>
        error(e.toString, e)
        // Example: ElxServletError(404) gives sendError(404, ...) with "ElxServletError[404]" in
        // the message, while an IllegalArgumentException gives 400.
        cxt.sendError(e match { case se: ElxServletError => se.code case _ => 400 }, e.toString)
    }
  }
  protected def getPathInfo(req: HttpServletRequest): String = req.getPathInfo
  private def buildContext(req: HttpServletRequest, resp: HttpServletResponse): HttpRequestContext = {
    // Null path info becomes "", so handlers never see null.
    val fullPath = Option(getPathInfo(req)).getOrElse("")
    val mode = req.getParameter("mode")
    new HttpRequestContext(fullPath, Option(mode), req, resp)
  }
}
