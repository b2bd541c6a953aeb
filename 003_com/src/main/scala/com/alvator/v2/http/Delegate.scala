/*
 * Forwards an incoming web request to another HTTP server and turns the reply into this
 * application's Response. handle opens one connection to the target's host and port, and Method
 * copies the caller's verb, query string, headers and body, adding an Authorization header from
 * the current subject's token. The request path is rebuilt from the target's path plus the
 * incoming path before execution. The reply body is buffered into a FileBackedStore and returned
 * with the remote status and every remote header.
 */
package com.alvator.v2.http

import com.alvator.arch._
import com.alvator.arch.security._
import com.alvator.v2._
import com.alvator.v2.RichIO._
import com.alvator.v2.util._
import com.alvator.v2.zook.TokenHelper
import org.apache.commons.httpclient._
import org.apache.commons.httpclient.methods._

object Delegate extends LoggingHelper {
  def handle(request: WebRequest, target: String): Response = {
    val destination = new HttpURL(target)
    val method = new Method(request)

    ARM.run { arm =>
      info(s"Redirect to http://${destination.getHost}:${destination.getPort}${method.getPath}")
      val conn = arm.manage(new HttpConnection(destination.getHost, destination.getPort))
      conn.open()
      // Replaces the request URI set in Method's constructor with the target's base path joined to
      // the incoming path, URL-encoded.
      method.setPath(URLUtil.encodePath((new Path(destination.getPath) / request.path).toString))
      method.execute(new HttpState(), conn)
      debug(s"${method.getPath} returns ${method.getStatusCode}")
      // Falls back to a generic binary type when the remote reply has no Content-Type header.
      val mimeType = Option(method.getResponseHeader("Content-Type")).map(_.getValue).getOrElse("application/octet-stream")
      val store = new FileBackedStore(500*1024)
      // The output stream is managed by this inner block so that it is released before
      // store.inputStream is read below.
      ARM.run { arm1 =>
        val is = arm.manage(method.getResponseBodyAsStream)
        val os = arm1.manage(store.outputStream)
        // A null body leaves the store empty.
        if (is != null) is copyTo os
      }
      val response = new InputStreamResponse(mimeType, store.inputStream, method.getStatusCode)
      method.getResponseHeaders foreach { mh ⇒ response.headers += (mh.getName → mh.getValue) }
      // Added after the copied headers, so the client is told not to reuse the connection.
      response.headers += ("Connection" → "close")
      response
    }
  }

  // Copies the original request's method, query, headers and body, adding the caller's token
  class Method(originalRequest: WebRequest) extends EntityEnclosingMethod with LoggingHelper {
    /**
     * Reports the original verb, so any HTTP method passes through unchanged.
     */
    def getName(): String = originalRequest.method

    setPath(originalRequest.req.getRequestURI)
    Option(originalRequest.req.getQueryString) foreach (setQueryString(_))

    cloneHeaders()
    addToken()

    setRequestEntity(new InputStreamRequestEntity(originalRequest.bodyStream))

    private def cloneHeaders(): Unit =
      for ((k, v) ← originalRequest.headers) addRequestHeader(k, v)

    private def addToken(): Unit = for (token ← SecurityHelper.getToken(Authentication.subject))
      addRequestHeader("Authorization", TokenHelper.TokenPrefix + token)
  }
}
