/*
 * Throwable response: a RuntimeException that carries a status code and an optional message.
 */
package com.alvator.v2.http

case class ErrorResponse(code: Int, message: Option[String] = None) extends RuntimeException with Response
