/*
 * Sends commons-httpclient methods with an Authorization header built from the current subject's
 * token and an Accept-Language header from the default locale. execute runs the method through
 * executeMethod, then calls the ResponseHandler's inAnyCase. On status 200 it returns onSuccess's
 * result; on any other status it throws the exception that onError returns. cleanUp always runs,
 * and the connection is released even if cleanUp throws. getXml takes this path to parse a GET
 * response body as XML.
 */
package com.alvator.v2.http

import org.apache.commons.httpclient.Header
import org.apache.commons.httpclient.HttpMethod
import org.apache.commons.httpclient.protocol.Protocol
import org.apache.commons.httpclient.methods.GetMethod
import java.util.Locale

import com.alvator.v2.zook.{DomainKeeper, TokenHelper}
import com.alvator.v2.LoggingHelper
import com.alvator.v2.http.i18n.{AcceptLanguage, AcceptLanguageHeader}
import com.alvator.arch.security.ISubjectHolder

import scala.xml.{Elem, XML}

class HttpClient(val dk: DomainKeeper, val subjectHolder: ISubjectHolder) extends LoggingHelper {
  // default protocol used for all https connections made by commons-httpclient
  val easyhttps = Protocol.getProtocol("https")

  def execute (method: HttpMethod): Unit = {
    execute(method, ResponseHandler.Default)
  }

  def execute[A](method: HttpMethod, handler: ResponseHandler[A]): A = {
    try {
      // Only an exact 200 counts as success, so 201 or 204 also goes to onError.
      executeMethod(method) match {
        case 200 =>
          handler.inAnyCase(method)
          handler.onSuccess(method)
        case _ =>
          handler.inAnyCase(method)
          throw handler.onError(method)
      }
    }
    finally {
      try handler.cleanUp(method)
      finally
        method.releaseConnection()
    }
  }

  def getXml(method: HttpMethod): Elem = {
    // A method that was already sent is rejected with IllegalArgumentException before anything
    // runs.
    require(!method.isRequestSent())
    method match {
      case _: GetMethod =>
        execute(method, new ResponseHandler[Elem] {
          override def onSuccess(method: HttpMethod): Elem = XML.load(method.getResponseBodyAsStream())
        })
      case _ =>
        throw new IllegalArgumentException("Only GET method can be used here.")
    }
  }

  def connect(): org.apache.commons.httpclient.HttpClient = {
    new org.apache.commons.httpclient.HttpClient()
  }

  private def executeMethod(method: HttpMethod): Int = {
      val token = subjectHolder.getToken
      // A null token throws IllegalArgumentException before any request goes out. This runs inside
      // execute's try, so cleanUp and releaseConnection still run.
      require(token != null, "Token must not be null")
      method.setRequestHeader("Authorization", TokenHelper.TokenPrefix + token)
      addAcceptLanguageHeader(method)

    val client: org.apache.commons.httpclient.HttpClient = connect()
    client.executeMethod(method)

  }

  def addAcceptLanguageHeader(method: HttpMethod) {
    val language = new AcceptLanguage(Locale.getDefault)
    val header = new AcceptLanguageHeader
    header.addAcceptLanguage(language)
    method.addRequestHeader(new Header("Accept-Language", header.toString))
  }
}
