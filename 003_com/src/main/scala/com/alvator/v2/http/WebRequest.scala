/*
 * Adapts a servlet request to Request. It reads most values from the wrapped request when asked,
 * but fixes method, webapp and servlet at construction. The path starts as the servlet path info,
 * and descend narrows it while keeping the same underlying request.
 */
package com.alvator.v2.http

import com.alvator.arch.Path
import javax.servlet.http.HttpServletRequest
import scala.collection.JavaConversions._
import scala.collection.mutable

class WebRequest(val path: Path, val req: HttpServletRequest) extends Request {
  /**
   * Null path info, as when no extra path follows the servlet path, becomes an empty Path.
   */
  def this(req: HttpServletRequest) = 
    this(
      new Path(Option(req.getPathInfo).getOrElse("")),
      req
    )
    
  val method = req.getMethod.toUpperCase

  val webapp = new Path(req.getContextPath)
  val servlet = new Path(req.getServletPath)

  def characterEncoding = 
    req.getCharacterEncoding

  def header(key: String): Option[String] = 
    Option(req.getHeader(key))

  /**
   * Calling getHeader once per name keeps only the first value of a repeated header.
   */
  def headers(): Map[String, String] = {
    val e = req.getHeaderNames

    val hs = new mutable.HashMap[String, String]
    while (e.hasNext) {
      val header = e.next
      val value = req.getHeader(header)
      hs += header -> value
    }
    hs.toMap
  }

  def cookie(key: String): Option[String] = 
    Option(req.getCookies)
    .flatMap(cs => cs find (c => c.getName == key)) map (_.getValue)
          
  def param(key: String): Option[String] =
    Option(req.getParameter(key))

  def params(): Map[String, Seq[String]] =
    req.getParameterMap.toMap transform ((k, v) => (v: Seq[String]))

  def bodyStream(): java.io.InputStream = 
    req.getInputStream

  def bodyType(): Option[String] =
    Option(req.getContentType)

  /**
   * The servlet API returns -1 when the length is unknown.
   */
  def bodyLength(): Int =
    req.getContentLength

  def descend(idx: Int): Request = path.split(idx) match {
    case (_, end) => new WebRequest(end, req)
  }
}
