/*
 * Builds an HttpClient request that mirrors an incoming servlet request: its URI, query string,
 * headers, cookies and body, plus an Authorization token taken from the session. All copying
 * happens in the constructor, so the object is ready to execute once it is created. Proxy later
 * replaces the path.
 */
package com.alvator.v2.http

import scala.collection.JavaConversions._

import javax.security.auth.Subject
import org.apache.commons.httpclient.cookie.CookieSpecBase
import org.apache.commons.httpclient.methods.{EntityEnclosingMethod, InputStreamRequestEntity}

import javax.servlet.http.HttpServletRequest

import com.alvator.arch.security.TokenPrincipal
import com.alvator.v2.LoggingHelper
import com.alvator.v2.zook.TokenHelper.TokenPrefix

class ProxyMethod(val originalRequest:HttpServletRequest) extends EntityEnclosingMethod with LoggingHelper {
  setPath(originalRequest.getRequestURI)
  if (originalRequest.getQueryString != null) {
    setQueryString(originalRequest.getQueryString)
  }
  cloneHeaders
  addToken
  cloneCookies
  
  // Forwards the original body by wrapping the servlet request's input stream.
  setRequestEntity(new InputStreamRequestEntity(originalRequest.getInputStream))
  
  /**
   * Reports the original HTTP verb, so GET, POST or any other method is forwarded as it was
   * received.
   */
  def getName():String = originalRequest.getMethod
  def removeAuthentication() = removeRequestHeader("Authorization")
  
  private def cloneHeaders() = {
    // JavaConversions lets the servlet's header-name enumeration be walked with hasNext and next.
    val e = originalRequest.getHeaderNames
    while (e.hasNext) {
      val header = e.next
      val value = originalRequest.getHeader(header)
      addRequestHeader(header, value)
    }
  }
  
  private def addToken() = {
    // getSession(false) never creates a session. With no session, no subject or no TokenPrincipal,
    // no header is added. With several principals, only the first one's name is used.
    val session = originalRequest.getSession(false)
    if (session != null) {
      val subject = session.getAttribute("subject").asInstanceOf[Subject]
      val tokens = if (subject != null) subject.getPrincipals(classOf[TokenPrincipal]) else null
      
      if (tokens != null && tokens.size > 0) {
        addRequestHeader("Authorization", TokenPrefix + tokens.iterator.next.getName)
      }
    }
  }
  
  private def cloneCookies() = {
    // getCookies returns null when the request has no cookies, and then no Cookie header is added.
    val oldCookies = originalRequest.getCookies
    if (oldCookies != null) {
      val newCookies = oldCookies.map{cookie =>
        val domain = cookie.getDomain
        val name = cookie.getName
        val value = cookie.getValue
        val path = cookie.getPath
    
        val newCookie = new org.apache.commons.httpclient.Cookie(domain, name, value)
        newCookie.setPath(path)
        newCookie
      }
      val cookieFormatter = new CookieSpecBase
      val cookieHeader = cookieFormatter.formatCookieHeader(newCookies.toArray)
      addRequestHeader(cookieHeader)
    }
  }
}
