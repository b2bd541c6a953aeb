/*
 * Records the response a handler picks as a deferred value instead of writing it straight away, so
 * that a later sendResponse call can replay it onto another RequestContext. Each setter
 * (setStatus, sendError, send, sendData, sendXML, sendRedirect) wraps its arguments in a Response
 * case class and stores it under the object's lock, replacing any earlier one. sendResponse
 * applies the stored response to the given context and clears it. Each instance also takes a
 * sequential id from a shared counter and opens the servlet session.
 */
package com.alvator.v2.http

import com.alvator.v2.LoggingHelper
import com.alvator.v2.RichIO._

import java.io.InputStream
import java.io.PrintWriter
import javax.servlet.http.HttpServletRequest
import java.util.concurrent.atomic.AtomicLong

object AsyncRequestContext {
  /**
   * Shared by all instances; being atomic, contexts built concurrently still get distinct ids,
   * starting at 0.
   */
  private val id = new AtomicLong()
  def taskId(): Long = id.getAndIncrement()
}

class AsyncRequestContext (override val path: String, override val mode: Option[String], val req: HttpServletRequest)
  extends RequestContext(path, mode) with LoggingHelper {

  require(path != null)  // but may be empty

  val id = AsyncRequestContext.taskId()
  /**
   * Passing true makes the servlet container create a session when the request has none.
   */
  val session = req.getSession(true)

  /**
   * For example, context path "/app" and servlet path "/api" give "/app/api".
   */
  val servletPath = req.getContextPath + req.getServletPath

  def sessionId(): String = session.getId
  def getSessionAttribute(key: String) = session.getAttribute(key)
  def setSessionAttribute(key: String, value: AnyRef) = session.setAttribute(key, value)
  def async() = this

  def getParameter(name: String): Option[String] = {
    val value = req.getParameter(name)
    // The servlet API returns null for an absent parameter; an empty value stays Some("").
    if (value == null) None else Some(value)
  }

  def getRequestBodyAsInputStream(): InputStream = req.getInputStream
  def getRequestBodyAsReader = req.getReader

  sealed trait Response {
    def apply(cxt: RequestContext): Unit
  }

  case class Status1(code: Int) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.setStatus(code)
  }

  case class Error1(code: Int) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.sendError(code)
  }

  case class Error2(code: Int, msg: String) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.sendError(code, msg)
  }

  case class Error3(code: Int, status: String, msg: String) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.sendError(code, status, msg)
  }

  case class Content(contentType: String, characterEncoding: String, fn: PrintWriter => Unit) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.send(contentType, characterEncoding, fn)
  }

  case class Data(contentType: String, data: Array[Byte]) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.sendData(contentType, data)
  }

  case class XML(bytes: InputStream) extends Response {
    // read the XML bytes eagerly, when the response is created
    val data = readStream()
    /**
     * A fresh stream over the same buffered bytes is built on every apply, so the response can be
     * replayed.
     */
    def apply(cxt: RequestContext): Unit = cxt.sendXML(new java.io.ByteArrayInputStream(data))

    private def readStream(): Array[Byte] = {
      val baos = new java.io.ByteArrayOutputStream()
      bytes.copyTo(baos)
      bytes.close
      baos.toByteArray()
    }
  }

  case class Redirect(path: String) extends Response {
    def apply(cxt: RequestContext): Unit = cxt.sendRedirect(path)
  }

  /**
   * None until a setter runs, and reset to None once sendResponse delivers it.
   */
  private var _response: Option[Response] = None

  private def setResponse(response: Response): Unit = {
    debug(s"setResponse")
    synchronized {
      _response = Some(response)
    }
  }

  /**
   * The lock is held while the response is applied, so a concurrent setter waits until delivery
   * finishes. Returns true only when a stored response was delivered.
   */
  def sendResponse(cxt: RequestContext): Boolean = {
    debug(s"sendResponse")
    synchronized {
      _response match {
        case Some(r) =>
          r(cxt)
          _response = None
          debug("response sent")
          true

        case _ =>
          debug("no response yet")
          false
      }
    }
  }

  def setStatus(code: Int): Unit = setResponse(Status1(code))

  def sendError(code: Int): Unit = setResponse(Error1(code))

  def sendError(code: Int, msg: String): Unit = setResponse(Error2(code, msg))

  def sendError(code: Int, status: String, msg: String): Unit = setResponse(Error3(code, status, msg))

  def send(contentType: String, characterEncoding: String, fn: (PrintWriter) => Unit): Unit =
    setResponse(Content(contentType, characterEncoding, fn))

  def sendData(contentType: String, data: Array[Byte]): Unit = setResponse(Data(contentType, data))

  /**
   * The stream is read fully and closed here, on the caller's thread, not later when the response
   * is delivered.
   */
  def sendXML(bytes: InputStream): Unit = setResponse(XML(bytes))

  def sendRedirect(path: String): Unit = setResponse(Redirect(path))

}
