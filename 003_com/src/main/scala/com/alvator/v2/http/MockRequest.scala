/*
 * Implements Request with in-memory fields that a test can set directly. Callers fill the public
 * header, cookie and parameter maps and the var fields, or use the setBody overloads, and then
 * pass the object wherever a Request is read. descend builds a new request for a sub-path that
 * starts with a copy of this one's state.
 */
package com.alvator.v2.http

import com.alvator.arch.Path
import java.io.ByteArrayInputStream
import scala.collection.mutable.HashMap
import scala.xml.Node

class MockRequest(val method: String, val path: Path) extends Request {
  def webapp = _webapp
  def servlet = _servlet

  def header(key: String): Option[String] = _headers.get(key)
  
  def headers(): Predef.Map[String, String] = _headers.toMap

  def cookie(key: String): Option[String] = _cookies.get(key)

  /**
   * Only the first stored value is returned; params() gives the full list.
   */
  def param(key: String): Option[String] = _params.get(key).map(_.head)

  def params(): Predef.Map[String, Seq[String]] = _params.toMap

  def characterEncoding = _characterEncoding

  def bodyType() = _bodyType

  def bodyLength() = _bodyLength

  /**
   * Each call opens a new stream over the same array, so the body can be read more than once.
   */
  def bodyStream() = new ByteArrayInputStream(_body)

  def setBody(bytes: Array[Byte], mimeType: String) {
    _body = bytes
    _bodyType = Some(mimeType)
    _bodyLength = _body.length
  }

  def setBody(s: String, mimeType: String) { 
    setBody(s.getBytes("UTF-8"), mimeType) 
  }

  /**
   * The node is serialised with toString and then encoded as UTF-8 by the String overload.
   */
  def setBody(n: Node, mimeType: String = "text/xml") { 
    setBody(n.toString, mimeType)
  }

  def descend(idx: Int): Request = path.split(idx) match {
    case (_, end) => {
      val req = new MockRequest(method, end)
      // The maps are copied entry by entry, so later edits to one request's maps don't reach the
      // other; the body array is shared.
      req._headers ++= this._headers
      req._cookies ++= this._cookies
      req._params  ++= this._params
      req._webapp  = this._webapp
      req._servlet = this._servlet
      req._body    = this._body
      req._bodyType   = this._bodyType
      req._bodyLength = this._bodyLength
      req._characterEncoding = this._characterEncoding
      req
    }
  }

  val _headers = new HashMap[String, String]
  val _cookies = new HashMap[String, String]
  val _params  = new HashMap[String, Seq[String]]

  var _webapp      = new Path("")
  var _servlet     = new Path("")
  var _body        = new Array[Byte](0)
  var _characterEncoding = "UTF-8"
  var _bodyType: Option[String] = None
  /**
   * Stays -1 until a setBody call stores the byte count.
   */
  var _bodyLength  = -1
}
