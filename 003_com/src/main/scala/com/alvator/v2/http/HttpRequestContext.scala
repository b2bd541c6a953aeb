/*
 * Adapts a servlet request and response to RequestContext: session access, request parameters and
 * body, status and error codes, and several ways of writing the response body.
 */
package com.alvator.v2.http

import java.io.{BufferedReader, InputStream, PrintWriter}
import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

import com.alvator.v2.RichIO._

/**
 * A RequestContext over a servlet request and response.
 */
class HttpRequestContext(path: String, mode: Option[String], val request: HttpServletRequest, val response: HttpServletResponse)
  extends RequestContext(path, mode) {

  /**
   * Every session method passes true, so calling any of them creates a session when the request
   * has none yet.
   */
  def session(): AnyRef = request.getSession(true)
  def sessionId(): String = request.getSession(true).getId
  def getSessionAttribute(key: String): AnyRef = request.getSession(true).getAttribute(key)
  def setSessionAttribute(key: String, value: AnyRef) = request.getSession(true).setAttribute(key, value)
  def servletPath(): String = request.getContextPath + request.getServletPath

  /**
   * The servlet API gives null for a missing parameter, which Option turns into None.
   */
  def getParameter(name: String): Option[String] = Option(request.getParameter(name))

  def getRequestBodyAsInputStream(): InputStream = request.getInputStream
  def getRequestBodyAsReader: BufferedReader = request.getReader

  def setStatus(code: Int) = response.setStatus(code)
  def sendError(code: Int) = response.sendError(code)
  /**
   * status and msg are joined as "status: msg" because the servlet API takes a single message.
   */
  def sendError(code: Int, status: String, msg: String) = response.sendError(code, status + ": " + msg)
  def sendError(code: Int, msg: String) = response.sendError(code, msg)

  /**
   * Type and encoding are set before getWriter, as the servlet API applies the encoding only when
   * it is set first; the writer is flushed but left open.
   */
  def send(contentType: String, characterEncoding: String, fn: (PrintWriter => Unit)) {
    response.setContentType(contentType)
    response.setCharacterEncoding(characterEncoding)
    val out = response.getWriter
    fn(out)
    out.flush()
  }

  def sendData(contentType: String, data: Array[Byte]) {
    response.setContentType(contentType)
    response.setContentLength(data.length)
    response.getOutputStream.write(data)
  }

  def sendXML(bytes: InputStream) {
    response.setContentType("text/xml")
    // The input stream is closed even when copying fails.
    try bytes.copyTo(response.getOutputStream) finally bytes.close()
  }

  def sendRedirect(path: String) = HttpHelper.redirect(response, path)

  override def isHttp = true

  /**
   * The async context gets the same path and mode as this one.
   */
  def async(): AsyncRequestContext = new AsyncRequestContext(path, mode, request)
}
