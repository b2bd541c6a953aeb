package com.alvator.v2.http

import java.io.IOException
import org.apache.commons.httpclient.HttpMethod

/**
 * Callbacks for HttpClient.execute: onSuccess for status 200, onError builds the exception thrown
 * for any other status, inAnyCase runs before either, cleanUp runs last.
 */
trait ResponseHandler[A] {
  def onSuccess(method: HttpMethod): A

  def inAnyCase(method: HttpMethod): Unit = {}

  def onError(method: HttpMethod): Throwable =
    new IOException(method.getName + " " + method.getPath + ": " + method.getStatusLine)

  def cleanUp(method: HttpMethod): Unit = {}
}

object ResponseHandler {
  val Default: ResponseHandler[Unit] = new ResponseHandler[Unit] {
    def onSuccess(method: HttpMethod): Unit = ()
  }
}
