package com.alvator.http

import com.alvator.v2.http

/**
 * The responses of the web application are those of com.alvator.v2.http; the additions here are
 * the ones the servlets and services call.
 */
package object server {
  type Response = http.Response
  type CodedResponse = http.CodedResponse
  type DataResponse = http.DataResponse
  type StreamResponse = http.StreamResponse
  type ErrorResponse = http.ErrorResponse
  val ErrorResponse = http.ErrorResponse
  type RedirectResponse = http.RedirectResponse
  val RedirectResponse = http.RedirectResponse
  type StringResponse = http.StringResponse
  val StringResponse = http.StringResponse
  type ByteArrayResponse = http.ByteArrayResponse
  val ByteArrayResponse = http.ByteArrayResponse
  type TextResponse = http.TextResponse
  val TextResponse = http.TextResponse
  type JSONResponse = http.JSONResponse
  val JSONResponse = http.JSONResponse

  // a new response each call: responses carry their own headers and cookies
  def OkResponse(): Response = new CodedResponse(200)
  def NotFoundResponse(): Response = new CodedResponse(404)
  def BadRequestResponse(): Response = new CodedResponse(400)
  def InternalServerErrorResponse(): Response = new CodedResponse(500)

  object HttpHelper {
    def nocache(r: Response): Response = r.withHeaders(Map(
      "Cache-Control" -> "no-cache, no-store, must-revalidate",
      "Pragma" -> "no-cache",
      "Expires" -> "0"))

    /** CR and LF are removed, so that the value cannot split the Location header */
    def safeRedirect(s: String): String = s.replace("\r", "").replace("\n", "")
  }

  val HtmlHelper = HttpHelper
}
