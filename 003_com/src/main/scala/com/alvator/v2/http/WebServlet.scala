/*
 * Handles every HTTP method in service: wraps the request in a WebRequest, asks the subclass's
 * dispatch for a Response, and writes it out, headers and cookies first, then an error, redirect
 * or body chosen by the Response's type.
 */
package com.alvator.v2.http

import javax.servlet.http.{Cookie, HttpServlet, HttpServletRequest, HttpServletResponse}

import com.alvator.v2.{ARM, LoggingHelper}
import com.alvator.v2.RichIO._

/**
 * A servlet that turns each request into a Request, asks dispatch for a Response and writes it.
 * An ErrorResponse thrown by dispatch is written like a returned one.
 */
abstract class WebServlet extends HttpServlet with LoggingHelper {

  protected def dispatch(request: Request): Response

  override def service(req: HttpServletRequest, resp: HttpServletResponse): Unit = {
    val response =
      // Catching ErrorResponse lets dispatch abort from any depth by throwing; other exceptions go
      // on to the container.
      try dispatch(new WebRequest(req))
      catch { case e: ErrorResponse => e }
    write(response, resp)
  }

  protected def write(response: Response, resp: HttpServletResponse): Unit = {
    // Headers and cookies go first because sendError and writing a body commit the response, after
    // which they would be ignored.
    response.headers foreach { case (k, v) => resp.setHeader(k, v) }
    response.cookies foreach { case (k, v) => resp.addCookie(new Cookie(k, v)) }
    response match {
      case ErrorResponse(code, Some(msg)) => resp.sendError(code, msg)
      case ErrorResponse(code, None)      => resp.sendError(code)
      // A redirect sends only its status and a Location header passed through
      // HttpHelper.safeRedirect, with no body.
      case r: RedirectResponse =>
        resp.setStatus(r.code)
        resp.setHeader("Location", HttpHelper.safeRedirect(r.url))
      case r: DataResponse =>
        resp.setStatus(r.code)
        resp.setContentType(r.mimeType)
        resp.setContentLength(r.data.length)
        resp.getOutputStream.write(r.data)
      case r: StreamResponse =>
        resp.setStatus(r.code)
        resp.setContentType(r.mimeType)
        r.length foreach (l => resp.setContentLengthLong(l))
        // ARM closes the response's input stream after the copy, also when the copy fails.
        ARM.run { arm => arm.manage(r.is).copyTo(resp.getOutputStream) }
      // Any other Response writes its status code alone.
      case r =>
        resp.setStatus(r.code)
    }
  }
}

object WebServlet {
  /**
   * 405, Method Not Allowed.
   */
  val NotAllowed: Response = new CodedResponse(405)
}
