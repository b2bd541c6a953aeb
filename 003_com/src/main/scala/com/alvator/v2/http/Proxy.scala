/*
 * Forwards an incoming request to another HTTP server and relays its reply. handle copies the
 * request into a ProxyMethod and connects to the target's host and port. It adds the context path
 * to the target path and runs the call. Status, headers and body then go into the context's
 * response, and handle returns the status code.
 */
package com.alvator.v2.http

import org.apache.commons.httpclient.{HttpConnection, HttpState, HttpURL}

import com.alvator.v2.{ARM, LoggingHelper}
import com.alvator.v2.RichIO.enrichInputStream
import com.alvator.v2.util.URLUtil.encodePath

object Proxy extends LoggingHelper {
  def handle(cxt:HttpRequestContext, target:String):Int = handle(cxt, target, false)
  
  /**
   * When removeAuth is set, the Authorization header is dropped after the ProxyMethod constructor
   * has copied it and added any session token.
   */
  def handle(cxt:HttpRequestContext, target:String, removeAuth:Boolean):Int = {
    val destination = new HttpURL(target)
    val method = new ProxyMethod(cxt.request)
    if (removeAuth) method.removeAuthentication
    
    ARM.run{arm =>
      val conn = arm.manage(new HttpConnection(destination.getHost, destination.getPort))
      conn.open
      
      method.setPath(encodePath(join(destination.getPath, cxt.path)))
      info{"Redirect to " + method.getPath}
      
      method.execute(new HttpState, conn)
      debug{method.getPath + " returns " + method.getStatusCode}
      cxt.response.setStatus(method.getStatusCode)
      
      method.getResponseHeaders foreach {mh =>
        cxt.response.addHeader(mh.getName, mh.getValue)
      }
      // This is set after the copied headers, so it replaces any Connection value that the target
      // sent.
      cxt.response.setHeader("Connection", "close")
      
      val body = method.getResponseBodyAsStream
      // Some replies have no body stream; then nothing is copied and only the status and headers
      // are sent.
      val is = if (body != null) arm.manage(body) else null
      val os = arm.manage(cxt.response.getOutputStream)
      
      if (is != null) is copyTo os
      method.getStatusCode
    }
  }
  
  /**
   * Joins the two parts with one slash at the seam. For example, "/api/" with "/users" and "/api"
   * with "users" both give "/api/users". A null or blank rest returns root unchanged.
   */
  private def join(root:String, rest:String):String = 
    if ((rest == null) || (rest.trim.length == 0)) root ; else {
      (root.endsWith("/"), rest.startsWith("/")) match {
        case (true, false) => root + rest
        case (false, true) => root + rest
        case (true, true) => root + rest.substring(1)
        case (false, false) => root + "/" + rest
      }
    }
}
