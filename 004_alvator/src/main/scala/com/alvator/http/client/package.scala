package com.alvator.http

import com.alvator.arch.LogMessage
import org.apache.commons.httpclient.{HttpClient, HttpMethod, NameValuePair}
import org.apache.commons.httpclient.methods.GetMethod

/**
 * Plain HTTP calls: Http(GET(url).withParameters(map))(asBytes) gives the body, or the error as
 * a LogMessage.
 */
package object client {
  case class GET(url: String, parameters: Map[String, String] = Map()) {
    def withParameters(map: Map[String, String]) = copy(parameters = parameters ++ map)

    def method: HttpMethod = {
      val m = new GetMethod(url)
      if (parameters.nonEmpty) m.setQueryString(parameters.map { case (k, v) => new NameValuePair(k, v) }.toArray)
      m
    }
  }

  val asBytes: HttpMethod => Array[Byte] = _.getResponseBody

  /**
   * A status other than 200 is an error; a refused connection throws java.net.ConnectException.
   */
  def Http[T](req: GET)(body: HttpMethod => T): Either[LogMessage, T] = {
    val m = req.method
    try {
      val status = new HttpClient().executeMethod(m)
      if (status == 200) Right(body(m)) else Left(LogMessage.Error(s"${req.url}: HTTP $status ${m.getStatusText}"))
    } finally m.releaseConnection()
  }
}
