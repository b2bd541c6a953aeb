/*
 * Turns servlet requests into Request values, lets a subclass compute a Response, and writes it
 * back: headers and cookies first, then the status, then a body chosen by the kind of response. An
 * ErrorResponse or ExceptionResponse thrown from dispatch is caught through thrown and written
 * like a returned one; other exceptions go on to the container.
 */
package com.alvator.http.server

import javax.servlet.http.{Cookie, HttpServlet, HttpServletRequest, HttpServletResponse}

import com.alvator.v2.http.{DataResponse, StreamResponse}

/**
 * A servlet that answers each request with the Response of dispatch; an ErrorResponse or
 * ExceptionResponse thrown on the way is the answer too.
 */
abstract class WebServlet extends HttpServlet {
  protected def dispatch(request: Request): Response

  override def service(req: HttpServletRequest, resp: HttpServletResponse): Unit =
    WebServlet.write(req.getContextPath, resp, try dispatch(Request(req)) catch WebServlet.thrown)
}

object WebServlet {
  /**
   * It is partial, so recover and applyOrElse let any other Throwable through.
   */
  val thrown: PartialFunction[Throwable, Response] = {
    case e: ErrorResponse => e
    case e: ExceptionResponse => e
  }

  def write(contextPath: String, resp: HttpServletResponse, r: Response): Unit = {
    r.headers foreach { case (k, v) => resp.setHeader(k, v) }
    r.cookies foreach { case (k, v) =>
      val c = new Cookie(k, v)
      // Cookies are scoped to the web application; an empty context path, as at the root, becomes
      // /.
      c.setPath(if (contextPath.isEmpty) "/" else contextPath)
      // An empty value deletes the cookie, because max age 0 tells the browser to drop it.
      if (v.isEmpty) c.setMaxAge(0)
      resp.addCookie(c)
    }
    resp.setStatus(r.code)
    r match {
      // A redirect writes only the Location header and no body.
      case RedirectResponse(url, _) => resp.setHeader("Location", HttpHelper.safeRedirect(url))
      case d: DataResponse => body(resp, d.mimeType, d.data)
      case s: StreamResponse =>
        resp.setContentType(s.mimeType)
        val is = s.is
        try org.apache.commons.io.IOUtils.copy(is, resp.getOutputStream) finally is.close()
      case ErrorResponse(_, Some(text)) => body(resp, "text/plain", text.getBytes("UTF-8"))
      case ExceptionResponse(_, Some(text)) => body(resp, "text/plain", text.getBytes("UTF-8"))
      // Any other response, such as a bare CodedResponse(404), sends its status only.
      case _ =>
    }
  }

  private def body(resp: HttpServletResponse, mimeType: String, data: Array[Byte]): Unit = {
    // Text types get UTF-8 unless they name a charset: text/plain becomes
    // text/plain;charset=UTF-8, while application/json stays as it is.
    resp.setContentType(if (mimeType.startsWith("text/") && !mimeType.contains("charset")) mimeType + ";charset=UTF-8" else mimeType)
    resp.setContentLength(data.length)
    resp.getOutputStream.write(data)
  }
}
