/*
 * Helpers for servlet responses and configuration. redirect URL-encodes a path, leaving the
 * characters in RedirectExceptions as they are, and strips CR and LF before sending it. The
 * getParameter overloads for FilterConfig and ServletConfig read the config's init parameter first
 * and fall back to the servlet context's.
 */
package com.alvator.v2.http

import javax.servlet.{FilterConfig, ServletConfig, ServletContext}
import javax.servlet.http.HttpServletResponse

import com.alvator.v2.RichString._
import com.alvator.v2.util.URLUtil

object HttpHelper {

  def safeRedirect(s: String): String = {
    // Removing CR and LF keeps a redirect target from breaking the Location header into extra
    // header lines.
    s.replace("\r", "").replace("\n", "")
  }

  /**
   * These characters stay unencoded, so query strings and absolute URLs keep their structure.
   */
  val RedirectExceptions = "/?=:&"

  def redirect(response: HttpServletResponse, path: String): Unit = {
    val encodedPath = URLUtil.encodeExcept(RedirectExceptions, path)
    response.sendRedirect(safeRedirect(encodedPath))
  }

  def nocache(response: HttpServletResponse): Unit = {
    response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate")
    response.setHeader("Pragma", "no-cache")
    // Expires 0 is the epoch, a date already past, so the response counts as expired at once.
    response.setDateHeader("Expires", 0)
  }

  def getParameter(config: FilterConfig, name: String): Option[String] = {
    var result = config.getInitParameter(name)
    if (result == null) {
      val cxt = config.getServletContext
      if (cxt != null) result = cxt.getInitParameter(name)
    }
    Option(result)
  }

  def getIntParameter(config: FilterConfig, name: String): Option[Int] = getParameter(config, name).flatMap(_.toOptInt)

  def getParameter(config: ServletConfig, name: String): Option[String] = {
    var result = config.getInitParameter(name)
    if (result == null) {
      val cxt = config.getServletContext
      if (cxt != null) result = cxt.getInitParameter(name)
    }
    Option(result)
  }

  def getParameter(context: ServletContext, name: String): Option[String] = {
    val result = context.getInitParameter(name)
    Option(result)
  }

  def getIntParameter(config: ServletConfig, name: String): Option[Int] = getParameter(config, name).flatMap(_.toOptInt)

}
