/*
 * Defines an abstract request and response context. Subclasses supply session access, parameter
 * lookup, raw body access and the low-level send operations. This class builds typed parameter
 * lookups, XML and string body readers, and content-typed send helpers on top of those. All the
 * text send helpers use UTF-8.
 */
package com.alvator.v2.http

import java.io.{BufferedReader, InputStream, PrintWriter}
import javax.xml.parsers.SAXParserFactory
import scala.xml.{Elem, Node, XML}
import com.alvator.v2.LoggingHelper
import com.alvator.v2.RichIO._
import com.alvator.v2.RichString._

abstract class RequestContext (val path:String, val mode:Option[String]) extends LoggingHelper with HtmlHelper {
  def session():AnyRef
  def sessionId():String
  def getSessionAttribute(key:String):AnyRef
  def setSessionAttribute(key:String, value:AnyRef)
  def servletPath():String
  
  def getParameter(name:String):Option[String]
  /**
   * Yields None when the parameter is missing or when toOptInt cannot turn its value into an Int.
   */
  def getIntParameter(name:String):Option[Int] = getParameter(name).flatMap{_.toOptInt}
  
  def getRequestBodyAsInputStream():InputStream
  def getRequestBodyAsReader:BufferedReader
  
  def setStatus(code:Int)
  def sendError(code:Int)
  def sendError(code:Int, status:String, msg:String)
  def sendError(code:Int, msg:String)
  
  def send(contentType:String, characterEncoding:String, fn:(PrintWriter => Unit))
  def sendData(contentType:String, data:Array[Byte])
  def sendXML(bytes:InputStream)
  def sendRedirect(path:String)
  
  def getOrElse(name:String, defaultValue:String):String = getParameter(name).getOrElse(defaultValue)
  /**
   * Unlike getOrElse, a missing parameter is an error here: it throws IllegalArgumentException
   * naming the parameter.
   */
  def getOrFail(name:String):String =
    getParameter(name) match {
      case Some(value) => value
      case None => throw new IllegalArgumentException("Missing parameter: " + name)
    }
  
  def isHttp = false
  def async():AsyncRequestContext
  
  /**
   * The body stream is closed in the finally block whether parsing succeeds or throws.
   */
  def getRequestBodyAsXML:Elem = {
    val is = getRequestBodyAsInputStream
    try {
      // parser that does not resolve external entities or DTDs
      val factory = SAXParserFactory.newInstance()
      factory.setNamespaceAware(false)
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
      XML.withSAXParser(factory.newSAXParser).load(is)
    }
    finally {
      is.close
    }
  }
  
  /**
   * The reader is closed whether or not reading succeeds.
   */
  def getRequestBodyAsString:String = {
    val r = getRequestBodyAsReader
    try {
      r mkString("\n")
    } finally {
      r.close
    }
  }
  
  /**
   * Uses println, so a line terminator follows the XML, whereas sendHTML and sendText use print.
   */
  def sendXML(xml:String) {
    send("text/xml", "UTF-8", {out =>
      out.println(xml)
    })
  }
  
  def sendHTML(html:String) {
    send("text/html", "UTF-8", {out => 
      out.print(html)
    })
  }
  
  def sendText(txt:String) {
    send("text/plain", "UTF-8", {out =>
      out.print(txt)
    })
  }
  
  def sendXML(xml:Node) {
    sendXML(xml.toString)
  }
}
