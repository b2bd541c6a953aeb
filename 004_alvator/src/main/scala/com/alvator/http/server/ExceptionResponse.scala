package com.alvator.http.server

/**
 * A response that is thrown: the servlets and services answer with it; its message is the text.
 */
case class ExceptionResponse(code: Int, text: Option[String] = None)
  extends RuntimeException(text.orNull) with com.alvator.v2.http.Response
