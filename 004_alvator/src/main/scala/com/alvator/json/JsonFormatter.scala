package com.alvator.json

import com.alvator.arch.{Domain, Token}
import org.json4s._
import org.json4s.native.JsonMethods.{compact, render}

/**
 * JSON text of values: case classes become objects, collections arrays, Options their value or
 * null; a Domain or Token is its text.
 */
object JsonFormatter {
  private object DomainSerializer extends CustomSerializer[Domain](_ => (
    { case JString(s) => Domain(s) },
    { case d: Domain => JString(d.name) }))

  private object TokenSerializer extends CustomSerializer[Token](_ => (
    { case JString(s) => Token(s) },
    { case t: Token => JString(t.toString) }))

  implicit val formats: Formats = DefaultFormats + DomainSerializer + TokenSerializer

  def build(value: Any): String = compact(render(Extraction.decompose(value)))
}
