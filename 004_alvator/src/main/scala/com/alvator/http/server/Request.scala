package com.alvator.http.server

import javax.servlet.http.HttpServletRequest

import com.alvator.arch.Path

import scala.collection.JavaConverters._

/**
 * An HTTP request as a value: the body is read when it is made, so that it can cross to the
 * actors' threads. `path` is the part after the servlet path; header names are lower case.
 */
case class Request(method: String, webapp: Path, servlet: Path, path: Path,
                   params: Map[String, String], headers: Map[String, String],
                   cookieMap: Map[String, String], remoteAddr: String, body: Array[Byte]) {
  def param(key: String): Option[String] = params.get(key)
  def header(key: String): Option[String] = headers.get(key.toLowerCase)
  def cookie(key: String): Option[String] = cookieMap.get(key)
  def cookies(): Map[String, String] = cookieMap
  def bodyText(): String = new String(body, "UTF-8")

  /** the request with the first idx parts of the path dropped */
  def descend(idx: Int): Request = copy(path = path.descend(idx))
}

object Request {
  def apply(req: HttpServletRequest): Request = {
    val params = req.getParameterMap.asScala.collect { case (k, v) if v.length > 0 => k -> v(0) }.toMap
    val headers = req.getHeaderNames.asScala.map(h => h.toLowerCase -> req.getHeader(h)).toMap
    val cookies = Option(req.getCookies).map(_.map(c => c.getName -> c.getValue).toMap).getOrElse(Map())
    // a form body has been read into the parameters already
    val body = org.apache.commons.io.IOUtils.toByteArray(req.getInputStream)
    Request(req.getMethod.toUpperCase, Path(req.getContextPath), Path(req.getServletPath),
      Path(Option(req.getPathInfo).getOrElse("")), params, headers, cookies, req.getRemoteAddr, body)
  }
}
